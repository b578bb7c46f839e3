/*
 * Looks up a message by key; an unknown key throws MissingResourceException. MessageFormat runs
 * only when args are given, so "Delete {0}?" with "Labels" gives "Delete Labels?".
 */
package text2barcode.lib;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Strings of the bundle text2barcode/lang/string, with {0}, {1}... filled from args.
 */
public final class Lang {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("text2barcode/lang/string");

    private Lang() {
    }

    public static String get(String key, Object... args) {
        String text = BUNDLE.getString(key);
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
