/*
 * Jackson serializer that encrypts a string through Crypto.get() and writes the result as a JSON
 * string; it is the counterpart of JsonEncryptedDeserializer. Encryption failures are rethrown as
 * IOException, which aborts the write.
 */
package text2barcode.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import text2barcode.utils.Crypto;

public class JsonEncryptedSerializer extends JsonSerializer<String> {
   @Override
   public void serialize(final String value, final JsonGenerator generator, final SerializerProvider serializers) throws IOException {
      try {
         final String encryptedValue = Crypto.get().encrypt(value);
         generator.writeString(encryptedValue);
      } catch (final Exception e) {
         throw new IOException("Error encrypting value", e);
      }
   }
}
