/*
 * Loads the user's preference map from pref.json in the app data folder on the first call to
 * user() and keeps it in memory. put() changes only that map, and commit() writes the whole map
 * back. A file that is missing or cannot be read gives an empty map, and the read error is logged.
 */
package text2barcode.db;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * The user's preferences, a JSON map in the app data folder.
 */
public final class Pref {

    /**
     * Created lazily by user(); the lock makes concurrent first calls share one instance.
     */
    private static Pref user;

    private final File file;
    private final Map<String, Object> values;

    @SuppressWarnings("unchecked")
    private Pref(File file) {
        this.file = file;
        Map<String, Object> read = null;
        if (file.exists()) {
            try {
                read = JsonMapper.getInstance().readObject(file, TreeMap.class);
            } catch (Exception e) {
                Log.e(e);
            }
        }
        this.values = read != null ? read : new TreeMap<>();
    }

    public static synchronized Pref user() {
        if (user == null) {
            user = new Pref(FileManager.file(FileManager.appDataDir, "pref.json"));
        }
        return user;
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        // A missing key or a value of another type gives defValue; a stored string "true", for
        // example, gives defValue.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public void commit() {
        try {
            // The folder is created first, so the first commit also works when it does not exist
            // yet; write errors are logged, not thrown.
            file.getParentFile().mkdirs();
            JsonMapper.getInstance().writeObject(file, values);
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
