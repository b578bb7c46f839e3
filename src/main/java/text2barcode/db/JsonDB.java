/*
 * Hands out JSON-file data access objects. Each model class maps to a file under the user data
 * directory, named from its JsonTypeName annotation or else its simple class name. getDao keeps
 * one dao per class, so callers share that dao's cache.
 */
package text2barcode.db;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.HashMap;

import juno.io.Paths;

import text2barcode.utils.FileManager;

public class JsonDB {
   public final static String DIR = Paths.join(FileManager.userDataDir, "data");
   /**
    * Keyed by model class; the values are JsonDao instances, cast back to the requested type in
    * getDao.
    */
   private final static HashMap<Class, Object> DAOS = new HashMap<>();

   public static String getJsonTypeName(final Class<?> targetClass, final String defValue) {
      final JsonTypeName typeName = targetClass.getAnnotation(JsonTypeName.class);
      if (typeName == null)
         return defValue;

      final String value = typeName.value();
      // An annotation with an empty value also falls back to defValue.
      return value != null && !value.isEmpty() ? value : defValue;
   }
   public static String getFileName(final Class<?> targetClass) {
      // For example, @JsonTypeName("items") yields items.json, and an unannotated class Item
      // yields Item.json.
      return getJsonTypeName(targetClass, targetClass.getSimpleName()) + ".json";
   }

   public static <V extends JsonModel> JsonDao<V> createDao(final Class<V> targetClass, final String fileDB) {
      return new JsonDao<>(targetClass, fileDB, JsonMapper.getInstance());
   }

   public static <V extends JsonModel> JsonDao<V> createDao(final Class<V> targetClass) {
      final String fileDB = Paths.join(JsonDB.DIR, getFileName(targetClass));
      return createDao(targetClass, fileDB);
   }
   public static <V extends JsonModel> JsonDao<V> getDao(final Class<V> targetClass) {
      JsonDao<V> dao = (JsonDao<V>) DAOS.get(targetClass);
      if (dao == null) {
         dao = createDao(targetClass);
         DAOS.put(targetClass, dao);
      }

      return dao;
   }
}
