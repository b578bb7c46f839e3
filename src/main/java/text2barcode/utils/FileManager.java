package text2barcode.utils;

import java.awt.Desktop;
import java.io.File;

/**
 * Data folders and file name helpers. The user's data lives in ~/.text2barcode, or in the folder
 * given by -Dtext2barcode.home.
 */
public final class FileManager {

    public static final String userDataDir = System.getProperty("text2barcode.home",
            new File(System.getProperty("user.home"), ".text2barcode").getPath());
    public static final String appDataDir = path(userDataDir, "app");

    private FileManager() {
    }

    public static String userData() {
        return userDataDir;
    }

    public static String path(String... parts) {
        return file(parts).getPath();
    }

    public static File file(String... parts) {
        File file = new File(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            file = new File(file, parts[i]);
        }
        return file;
    }

    /**
     * The hidden folder inside dir that holds the trial and key files, created on first use.
     */
    public static String secretDir(String dir) {
        File secret = file(dir, ".secret");
        secret.mkdirs();
        return secret.getPath();
    }

    /**
     * The extension without the dot, or "" when the name has none.
     */
    public static String ext(String name) {
        String base = new File(name).getName();
        int i = base.lastIndexOf('.');
        return i <= 0 ? "" : base.substring(i + 1);
    }

    public static String ext(File file) {
        return ext(file.getName());
    }

    public static String basename(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i <= 0 ? name : name.substring(0, i);
    }

    /**
     * A file named name in dir that does not exist yet: "a.txt" becomes "a (1).txt" when "a.txt"
     * is taken.
     */
    public static File rename(String dir, String name) {
        File file = new File(dir, name);
        String ext = ext(name);
        String base = ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + (ext.isEmpty() ? "" : "." + ext));
        }
        return file;
    }

    public static File rename(String dir, String basename, String ext) {
        return rename(dir, basename + "." + ext);
    }

    /**
     * Moves the file to the system trash where the desktop offers one, else deletes it.
     */
    public static boolean moveToTrash(File file) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)) {
                return Desktop.getDesktop().moveToTrash(file);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return file.delete();
    }
}
