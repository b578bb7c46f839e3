/*
 * Encrypts and decrypts strings with AES in GCM mode using one key per user. The key is created on
 * first use as 16 random bytes in crypto.key and read back on every later start. get() builds the
 * single instance while holding the class lock. Each encryption draws a new 12-byte IV, and
 * decrypt splits the same layout apart again.
 */
package text2barcode.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of stored values with a key made once for this user and kept in the secret
 * folder. The output is Base64 of the 12-byte IV followed by the cipher text.
 */
public final class Crypto {

    private static Crypto instance;
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private Crypto(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public static synchronized Crypto get() {
        if (instance == null) {
            try {
                File file = new File(FileManager.secretDir(FileManager.userData()), "crypto.key");
                if (!file.exists()) {
                    // 16 bytes give an AES-128 key.
                    byte[] key = new byte[16];
                    new SecureRandom().nextBytes(key);
                    Files.write(file.toPath(), key);
                }
                // Any failure here is rethrown as IllegalStateException and leaves instance null,
                // so the next call tries again.
                instance = new Crypto(Files.readAllBytes(file.toPath()));
            } catch (Exception e) {
                throw new IllegalStateException("The encryption key could not be read", e);
            }
        }
        return instance;
    }

    public String encrypt(String value) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit authentication tag is appended to the cipher text by doFinal.
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String value) throws Exception {
        byte[] in = Base64.getDecoder().decode(value);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV; a wrong key or changed text fails the tag check and
        // doFinal throws.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    public String cifra(String value) throws Exception {
        return encrypt(value);
    }

    public String descifra(String value) throws Exception {
        return decrypt(value);
    }
}
