/*
 * Writes log lines to the console: debug lines to standard output only when the debug property was
 * true at class load, and errors as stack traces.
 */
package text2barcode.utils;

/**
 * Console log. Debug lines are written only when the program runs with -Dtext2barcode.debug=true.
 */
public final class Log {

    /**
     * Read once, so changing the property later has no effect.
     */
    private static final boolean DEBUG = Boolean.getBoolean("text2barcode.debug");

    private Log() {
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            // With no arguments the text is printed unformatted, so a lone '%' in it cannot make
            // String.format throw.
            System.out.println(args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void e(Exception e) {
        e.printStackTrace();
    }

    public static void e(String message, Exception e) {
        System.err.println(message);
        e.printStackTrace();
    }
}
