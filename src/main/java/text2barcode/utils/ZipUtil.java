/*
 * Lists or extracts the entries of a zip archive; each ZipFile is closed when the method returns
 * or throws.
 */
package text2barcode.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {

    private ZipUtil() {
    }

    public static List<String> unzipNames(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        }
        return names;
    }

    /**
     * Extracts every entry into dir and returns the files and folders written. An entry that
     * would land outside dir is refused.
     */
    public static List<File> unzip(File zip, File dir) throws IOException {
        List<File> files = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File dest = new File(dir, entry.getName());
                // Canonical paths resolve '..' and links. Comparing against the folder plus a
                // separator refuses an escape like '../x', a sibling such as 'out2' for 'out', and
                // an entry naming the folder itself.
                if (!dest.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    dest.mkdirs();
                } else {
                    // Parent folders are created because an entry for a file may come before, or
                    // without, an entry for its folder.
                    dest.getParentFile().mkdirs();
                    // An existing file at the destination is overwritten.
                    Files.copy(file.getInputStream(entry), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // Folder entries are listed too, in archive order.
                files.add(dest);
            }
        }
        return files;
    }
}
