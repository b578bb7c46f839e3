/*
 * Stores all models of one class as a single JSON array file and offers lookup, save and delete by
 * uuid. Reads go through readObjects, which parses the file once and keeps the list until a write.
 * Every write rewrites the whole file and marks the cache stale, so the next read parses the file
 * again. Mutating calls change the cached list in place before writing it out.
 */
package text2barcode.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import text2barcode.utils.FileManager;

public class JsonDao<T extends JsonModel> {
   private final Class<T> targetClass;
   private final String fileDB;
   private final JsonMapper mapper;
   /**
    * Resolved on first use and reused afterward.
    */
   private File fileCache;
   private List<T> objectsCache;
   private boolean isCacheValid = false;

   public JsonDao(final Class<T> targetClass, final String fileDB, final JsonMapper mapper) {
      this.targetClass = targetClass;
      this.fileDB = fileDB;
      this.mapper = mapper;
   }

   private File getFile() {
      if (fileCache == null)
         fileCache = FileManager.file(fileDB);
      return fileCache;
   }
   private synchronized List<T> readObjects() throws Exception {
      if (!isCacheValid) {
         final File file = getFile();
         if (file.exists()) {
            objectsCache = mapper.readList(file, targetClass);
         } else {
            // A missing file reads as an empty list rather than an error.
            objectsCache = new ArrayList<>();
         }
         isCacheValid = true;
      }
      // Returns the cached list itself, so code in this class that changes it changes the cache.
      return objectsCache;
   }
   public synchronized void writeObjects(final List<T> list) throws Exception {
      final File file = getFile();
      // Creates the directory chain so that the first write of a new store succeeds.
      file.getParentFile().mkdirs();
      mapper.writeObject(file, list);
      isCacheValid = false; // Invalidate cache after write
   }

   public List<T> all() throws Exception {
      // Copies the list so callers can change the result without touching the cache.
      return new ArrayList<>(readObjects());
   }
   public int count() throws Exception {
      return readObjects().size();
   }

   private int indexOf(final String uuid) throws Exception {
      final List<T> list = readObjects();
      for (int i = 0; i < list.size(); i++) {
         if (Objects.equals(list.get(i).uuid, uuid))
            return i;
      }
      return -1;
   }
   public T find(final String uuid) throws Exception {
      return readObjects().stream()
              .filter(obj -> Objects.equals(obj.uuid, uuid))
              .findFirst()
              .orElse(null);
   }
   public T find(final Predicate<T> predicate) throws Exception {
      return readObjects().stream()
              .filter(predicate)
              .findFirst()
              .orElse(null);
   }
   public T firstOr(final T defaultVal) throws Exception {
      final List<T> list = readObjects();
      return list.isEmpty() ? defaultVal : list.get(0);
   }
   public T first() throws Exception {
      return firstOr(null);
   }

   public void save(final T model) throws Exception {
      final List<T> list = readObjects();
      // indexOf reads the same cached list, so index refers to positions in list.
      final int index = indexOf(model.uuid);
      // A uuid not yet stored is appended; an existing one is replaced at its current position.
      if (index == -1)
         list.add(model);
      else
         list.set(index, model);
      writeObjects(list);
   }
   public void save(final Iterable<T> model) throws Exception {
      // Each element triggers its own full file write.
      for (final T m : model)
         save(m);
   }

   public boolean delete(final String uuid) throws Exception {
      final List<T> list = readObjects();
      final int index = indexOf(uuid);
      if (index != -1) {
         list.remove(index);
         writeObjects(list);
         return true;
      }
      return false;
   }
   public boolean delete(final T model) throws Exception {
      return delete(model.uuid);
   }
   public boolean deleteAll() throws Exception {
      final File file = getFile();
      // Returns false without writing when the file is absent or already holds no records.
      if (file.exists() && !readObjects().isEmpty()) {
         objectsCache.clear();
         writeObjects(objectsCache);
         return true;
      }
      return false;
   }
}
