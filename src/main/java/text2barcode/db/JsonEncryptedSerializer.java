/*
 * Jackson serializer that encrypts a String with the object from Crypto.get() and writes the
 * ciphertext as the JSON value, so the plaintext never reaches the output.
 */
package text2barcode.db;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedSerializer extends JsonSerializer<String> {
    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try {
            String encryptedValue = Crypto.get().encrypt(value);
            // The ciphertext is written as a plain JSON string, which JsonEncryptedDeserializer
            // reads back with getText.
            gen.writeString(encryptedValue); // Write the encrypted value to the JSON
        } catch (Exception e) {
            throw new IOException("Error encrypting value", e);
        }
    }
}
