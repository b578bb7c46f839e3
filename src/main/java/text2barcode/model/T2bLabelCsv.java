package text2barcode.model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import text2barcode.config.AppData;
import text2barcode.utils.FileManager;

/**
 * A label format: one text file in the formats folder. Its name is the file name without the
 * extension, its uid the file name, and its code the file's text with %column% placeholders.
 */
public class T2bLabelCsv {

    public final String uid;
    public final String name;
    public final String code;

    public T2bLabelCsv(String uid, String name, String code) {
        this.uid = uid;
        this.name = name;
        this.code = code;
    }

    public static List<T2bLabelCsv> all() {
        List<T2bLabelCsv> list = new ArrayList<>();
        File[] files = new File(AppData.get().folderForFormats).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                try {
                    String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    list.add(new T2bLabelCsv(file.getName(), FileManager.basename(file), code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static T2bLabelCsv findByUid(String uid) {
        for (T2bLabelCsv it : all()) {
            if (it.uid.equals(uid)) {
                return it;
            }
        }
        return null;
    }

    public static T2bLabelCsv findByName(String name) {
        for (T2bLabelCsv it : all()) {
            if (it.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return it;
            }
        }
        return null;
    }

    /**
     * The first format whose name is part of the file's name, ignoring case.
     */
    public static T2bLabelCsv findByFileName(File file) {
        String filename = file.getName().toLowerCase();
        for (T2bLabelCsv it : all()) {
            if (filename.contains(it.name.toLowerCase())) {
                return it;
            }
        }
        return null;
    }
}
