/*
 * Wraps a Jackson ObjectMapper with helpers that parse, read and write JSON as strings, readers or
 * UTF-8 files. The no-argument constructor sets the mapper to ignore unknown JSON properties and
 * to map only explicitly annotated members. getInstance creates one instance with that setup on
 * first call, and JsonDB passes it to every dao. The file helpers open a UTF-8 stream, delegate to
 * the Reader or Writer variant, and close the stream with try-with-resources. Parse failures are
 * rethrown with the target type name in the message.
 */
package text2barcode.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class JsonMapper {
   private static JsonMapper instance;
   public final ObjectMapper mapper;

   /**
    * Uses the given mapper as it is, without the configuration that the no-argument constructor
    * applies.
    */
   public JsonMapper(final ObjectMapper mapper) {
      this.mapper = mapper;
   }
   public JsonMapper() {
      mapper = new ObjectMapper();
      // Lets files with extra fields still load instead of failing.
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      // No auto-detection: only explicitly annotated members are mapped
      mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);
      mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
      mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
      mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
      mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE);
   }
   public static JsonMapper getInstance() {
      // Created on the first call; later calls return the same object.
      if (instance == null)
         instance = new JsonMapper();
      return instance;
   }

   public JsonNode parseJson(final String json) throws Exception {
      return mapper.readTree(json);
   }
   public <V> V deserialize(final JsonParser jsonParser, final TypeReference<V> targetType) throws IOException {
      return mapper.readValue(jsonParser, targetType);
   }

   public Reader openReader(final File file) throws IOException {
      return new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
   }
   public Writer openWriter(final File file) throws IOException {
      return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
   }

   /**
    * Only JSON processing errors are wrapped, and the original cause is kept.
    */
   public <V> V readObject(final String jsonString, final Class<V> targetClass) throws Exception {
      try {
         return mapper.readValue(jsonString, targetClass);
      } catch (final JsonProcessingException e) {
         throw new Exception("Error reading object of type " + targetClass.getSimpleName(), e);
      }
   }
   public <V> V readObject(final Reader reader, final Class<V> targetClass) throws Exception {
      try {
         return mapper.readValue(reader, targetClass);
      } catch (final JsonProcessingException e) {
         throw new Exception("Error reading object of type " + targetClass.getSimpleName(), e);
      }
   }
   public <V> V readObject(final File file, final Class<V> targetClass) throws Exception {
      try (final Reader reader = openReader(file)) {
         return readObject(reader, targetClass);
      }
   }
   /**
    * The message uses the TypeReference's string form rather than a simple class name.
    */
   public <V> V readObject(final Reader reader, final TypeReference<V> targetType) throws Exception {
      try {
         return mapper.readValue(reader, targetType);
      } catch (final JsonProcessingException e) {
         throw new Exception("Error reading object of type " + targetType, e);
      }
   }
   /**
    * Builds a List type of targetClass so that elements deserialize as that class instead of
    * generic maps. Any IOException, including plain read errors, is rewrapped with the element
    * type name.
    */
   public <V> List<V> readList(final Reader reader, final Class<V> targetClass) throws IOException {
      try {
         final TypeFactory typeFactory = mapper.getTypeFactory();
         final CollectionType collectionType = typeFactory.constructCollectionType(List.class, targetClass);
         return mapper.readValue(reader, collectionType);
      } catch (final IOException e) {
         throw new IOException("Error reading list of type " + targetClass.getSimpleName(), e);
      }
   }
   public <V> List<V> readList(final File file, final Class<V> targetClass) throws Exception {
      try (final Reader reader = openReader(file)) {
         return readList(reader, targetClass);
      }
   }

   public void writeObject(final Writer dest, final Object obj) throws IOException {
      try {
         mapper.writeValue(dest, obj);
      } catch (final IOException e) {
         throw new IOException("Error writing object of type " + obj.getClass().getSimpleName(), e);
      }
   }
   /**
    * Unlike the Writer variant, this wraps any exception, including one raised while closing.
    * Closing also flushes the buffered text into the file.
    */
   public void writeObject(final File dest, final Object obj) throws IOException {
      try (final Writer writer = openWriter(dest)) {
         mapper.writeValue(writer, obj);
      } catch (final Exception e) {
         throw new IOException("Error writing object of type " + obj.getClass().getSimpleName(), e);
      }
   }

   /**
    * Produces compact output. Failures become an unchecked IllegalArgumentException, so callers
    * need no throws clause.
    */
   public String toString(final Object fromObject) {
      try {
         return mapper.writeValueAsString(fromObject);
      } catch (final JsonProcessingException e) {
         throw new IllegalArgumentException(e);
      }
   }
   /**
    * Same as toString but indented for reading, and it throws the checked exception.
    */
   public String stringify(final Object fromObject) throws IOException {
      return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(fromObject);
   }

   /**
    * Converts without producing text and uses the same annotation-only visibility settings.
    */
   public Map<String, Object> objectToMap(final Object fromObject) {
      return mapper.convertValue(fromObject, new TypeReference<Map<String, Object>>() {});
   }
   public Map<String, Object> jsonToMap(final String json) throws IOException {
      return mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
   }
}
