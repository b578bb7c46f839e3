/*
 * Loads a PKCS12 key store from a stream and passphrase and turns it into a TLS server socket
 * factory. The static factories read the whole source into memory and wrap the bytes in a
 * ByteArrayInputStream; the source can be a file, a stream or an HTTP GET response.
 * newSSLSocketFactory() uses the one store both for the server's own keys and for the certificates
 * it trusts.
 */
package text2barcode.service.internal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.io.IOUtils;

public class CertificateIdentity {

    public final InputStream p12;
    public final char[] passphrase;

    public CertificateIdentity(InputStream p12, char[] passphrase) {
        this.p12 = p12;
        this.passphrase = passphrase;
    }

    /**
     * Reads p12 from its current position, so the stream is consumed by this call.
     */
    public KeyStore loadKeyStore() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(p12, passphrase);
        return store;
    }

    public SSLServerSocketFactory newSSLSocketFactory(KeyStore loadedKeyStore, KeyManager[] keyManagers) throws IOException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(loadedKeyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets SSLContext use its default source of randomness.
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getServerSocketFactory();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public SSLServerSocketFactory newSSLSocketFactory() throws IOException {
        try {
            KeyStore keystore = loadKeyStore();

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same passphrase unlocks the store and the private keys inside it.
            keyManagerFactory.init(keystore, passphrase);

            return newSSLSocketFactory(keystore, keyManagerFactory.getKeyManagers());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public static byte[] readBytesFromURL(URL url) throws Exception {
        // The response is closed by try-with-resources once the body has been read.
        try (HttpResponse responseBody = new HttpRequest("GET", url.toString()).execute()) {
            return responseBody.readBytes();
        }
    }

    public static CertificateIdentity fromP12Data(byte[] p12Data, String passphrase) throws Exception {
        ByteArrayInputStream p12 = new ByteArrayInputStream(p12Data);
        return new CertificateIdentity(p12, passphrase.toCharArray());
    }

    public static CertificateIdentity fromP12InputStream(InputStream p12Stream, String passphrase) throws Exception {
        // The caller's stream is closed here after its bytes are read.
        try (InputStream in = p12Stream) {
            return fromP12Data(IOUtils.readByteArray(in), passphrase);
        }
    }

    public static CertificateIdentity fromP12File(File p12File, String passphrase) throws Exception {
        try (FileInputStream in = new FileInputStream(p12File)) {
            return fromP12Data(IOUtils.readByteArray(in), passphrase);
        }
    }

    public static CertificateIdentity fromP12URL(URL p12URL, String passphrase) throws Exception {
        byte[] p12Data = readBytesFromURL(p12URL);
        return fromP12Data(p12Data, passphrase);
    }

}
