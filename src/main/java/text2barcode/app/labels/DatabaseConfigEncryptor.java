/*
 * Stores a whole DatabaseConfig as one encrypted JSON string inside a larger Jackson document.
 * Serializer turns the config into JSON with the shared JsonMapper, encrypts it with Crypto and
 * writes it as a string. Deserializer runs the reverse: it reads the string, decrypts it and
 * parses it back into a config. Both classes share one Crypto instance, and any failure reaches
 * Jackson as an IOException.
 */
package text2barcode.app.labels;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import text2barcode.db.JsonMapper;
import text2barcode.utils.Crypto;

public class DatabaseConfigEncryptor {

	private static final Crypto CRYPTO = Crypto.get();

	public static class Serializer extends JsonSerializer<DatabaseConfig> {
		@Override
		public void serialize(DatabaseConfig value, JsonGenerator gen, SerializerProvider serializers)
				throws IOException {
			try {
				// The inner JSON is produced by JsonMapper, separately from the generator being
				// written to.
				String json = JsonMapper.getInstance().stringify(value);
				String encrypted = CRYPTO.encrypt(json);
				gen.writeString(encrypted);
			} catch (Exception e) {
				throw new IOException("Error encrypting DatabaseConfig", e);
			}
		}
	}

	public static class Deserializer extends JsonDeserializer<DatabaseConfig> {
		@Override
		public DatabaseConfig deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
			try {
				// Expects the single string token that serialize writes.
				String encrypted = parser.getValueAsString();
				String decrypted = CRYPTO.decrypt(encrypted);
				return JsonMapper.getInstance().readObject(decrypted, DatabaseConfig.class);
			} catch (Exception e) {
				throw new IOException("Error decrypting DatabaseConfig", e);
			}
		}
	}
}
