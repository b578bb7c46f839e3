package text2barcode.utils;

import java.util.regex.Pattern;

public final class Utils {

    /** An IPv4 address, four parts of 0 to 255, found anywhere in a text. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "\\b((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\b");

    private Utils() {
    }

    /**
     * In the first line that contains lineStart, the text between start and the next end (or the
     * end of the line). For example, in "zebra: socket://10.0.0.5/x" with start "socket://" and
     * end "/" it gives "10.0.0.5". Null when no line matches.
     */
    public static String extractStringFromLines(String text, String lineStart, String start, String end) {
        for (String line : text.split("\\R")) {
            int i = line.indexOf(lineStart);
            if (i == -1) {
                continue;
            }
            int s = line.indexOf(start, i);
            if (s == -1) {
                continue;
            }
            s += start.length();
            int e = line.indexOf(end, s);
            return e == -1 ? line.substring(s).trim() : line.substring(s, e);
        }
        return null;
    }

    /**
     * Keeps the digits and a leading '+'.
     */
    public static String clearNumberPhone(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return phone.trim().startsWith("+") ? "+" + digits : digits;
    }

    /**
     * Adds "https://" to an address typed without a scheme.
     */
    public static String urlOf(String url) {
        return url.contains("://") ? url : "https://" + url;
    }

    /** True when the whole text is an IPv4 address. */
    public static boolean isIP(String text) {
        return text != null && IP_PATTERN.matcher(text.trim()).matches();
    }
}
