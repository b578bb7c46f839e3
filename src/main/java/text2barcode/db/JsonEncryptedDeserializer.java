/*
 * Jackson deserializer that reads a JSON string token and returns it decrypted by the object from
 * Crypto.get(), so the bound String field receives plaintext. JsonEncryptedSerializer writes the
 * matching encrypted form.
 */
package text2barcode.db;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedDeserializer extends JsonDeserializer<String> {
    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        try {
            String encryptedValue = p.getText(); // Get encrypted value
            return Crypto.get().decrypt(encryptedValue); // Decrypt before passing to the field
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rethrown as IOException to fit the declared
            // signature, with the original kept as cause.
            throw new IOException("Error decrypting value", e);
        }
    }
}
