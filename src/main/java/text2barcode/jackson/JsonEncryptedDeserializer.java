/*
 * Jackson deserializer that takes the current JSON token's text and returns it decrypted through
 * Crypto.get(). Any failure is turned into an IOException, so Jackson reports it as a read error.
 */
package text2barcode.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedDeserializer extends JsonDeserializer<String> {
   @Override
   public String deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
      try {
         final String encryptedValue = parser.getText();
         return Crypto.get().decrypt(encryptedValue);
      } catch (final Exception e) {
         throw new IOException("Error decrypting value", e);
      }
   }
}
