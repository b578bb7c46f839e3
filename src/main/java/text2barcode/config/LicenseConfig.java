/*
 * Decides whether the program may run, from the license data in AppData and, failing that, from
 * the trial in DemoConfig. A single eagerly created instance holds a key given through setKey.
 * errors checks, in order, the stored major version, the license dates and the stored encrypted
 * value against that key, and returns the first message that applies or null. activate stores a
 * new license after the same checks and writes AppData, and deactivate clears the encrypted value.
 */
package text2barcode.config;

import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.lib.Lang;
import text2barcode.utils.Crypto;
import text2barcode.utils.Log;

public class LicenseConfig {

    /**
     * Representa la instancia de la clase LicenseConfig. <br>
     */
    private static final LicenseConfig INSTANCIA = new LicenseConfig();

    private final Crypto cifrar = Crypto.get();
    /**
     * Until setKey gives a non-empty value, isEncryptedKey returns false, so errors reports an
     * incorrect code.
     */
    private String key;

    private LicenseConfig() {
    }

    public static LicenseConfig get() {
        return INSTANCIA;
    }

    public void setKey(String key) throws Exception {
        Log.d("AppLicense.setKey");
        this.key = key;
    }

    /**
     * Reads the characters before the first dot: "5.1.6" gives "5" and then 5. Empty or null input
     * gives -1, and -1 is also the fallback handed to Convert.toInt.
     */
    private static int nversion(String version) {
        if (Strings.isEmpty(version)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : version.toCharArray()) {
            if (c == '.') {
                break;
            }
            sb.append(c);
        }
        return Convert.toInt(sb, -1);
    }

    public String errors() {
        AppData appPref = AppData.get();
        // A record that was never activated has a null versionAct, so rversion is -1 and the first
        // check fails with 5 against -1.
        int rversion = nversion(appPref.versionAct);
        int tversion = nversion("5.1.6");
        if (rversion != tversion) {
            return "The '" + tversion + "' version is not compatible with the '" + rversion + "'";
        }
        // vigente may write AppData, so calling errors can save the file.
        if (!appPref.vigente()) {
            return "The software has expired";
        }
        if (!isEncryptedKey(appPref.encryptedKey)) {
            return Lang.get("validation.code.incorrect");
        }
        return null;
    }

    public boolean isActiveKey() {
        // Runs the full errors chain, including its possible save, on each call.
        return errors() == null;
    }

    public boolean canTry() {
        // The trial is consulted only when the license check fails, and any exception from it
        // counts as no trial.
        if (isActiveKey()) {
            return true;
        }
        try {
            DemoConfig demo = DemoConfig.get();
            return demo.puedeProbar();
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    private boolean isEncryptedKey(String encrypted) {
        if (Strings.isEmpty(encrypted)) {
            return false;
        }
        if (Strings.isEmpty(key)) {
            return false;
        }
        try {
            String key1 = key;
            // The stored value is decrypted and compared with the key given through setKey; a
            // decryption failure counts as a mismatch.
            String key2 = cifrar.descifra(encrypted);

            return key1.equals(key2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String key(String deviceId) throws Exception {
        return cifrar.cifra(deviceId);
    }

    public void activate(String license, String email, Date expireAt) throws Exception {
        Log.d("AppLicense.activate");

        AppData appPref = AppData.get();

        // The device id is encrypted and checked through isEncryptedKey against the key before
        // anything is stored.
        String encryptedDeviceId = key(appPref.deviceId);
        if (!isEncryptedKey(encryptedDeviceId)) {
            throw new Exception("The device id is incorrect");
        }
        // The fields are set in memory before errors runs; if errors throws, AppData keeps these
        // values in memory but the file is not written.
        appPref.versionAct = "5.1.6";
        appPref.fecha_inicio = Calendar.getInstance().getTimeInMillis();
        appPref.fecha_fin = expireAt.getTime();
        appPref.license = license.trim();
        appPref.emailCli = email.trim();
        appPref.encryptedKey = encryptedDeviceId;
        // errors now sees version 5, the new end date and the new encrypted value.
        String errors = errors();
        if (errors != null) {
            throw new Exception(errors);
        }
        appPref.guardarOrFail();
    }

    public void deactivate() throws Exception {
        Log.d("AppLicense.deactivate");
        AppData appPref = AppData.get();
        appPref.encryptedKey = "";
        // The other license fields stay in the file; the empty encrypted value alone makes errors
        // fail.
        appPref.guardarOrFail();
    }

    /**
     * Counts only ASCII letters and digits, so separators are ignored: "ABCD-EFGH-IJKL-MNOP-QRST"
     * has 20 and passes.
     */
    public static boolean validarLongitudLicense(String input) {
        // Elimina todos los caracteres no alfanuméricos
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        // Verifica si la cadena resultante tiene una longitud de 20
        return alphanumeric.length() == 20;
    }

    /**
     * Same rule with 25 characters, for example five groups of five separated by dashes.
     */
    public static boolean validarLongitudSubscription(String input) {
        // Elimina todos los caracteres no alfanuméricos
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        // Verifica si la cadena resultante tiene una longitud de 25
        return alphanumeric.length() == 25;
    }

}
