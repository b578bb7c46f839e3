/*
 * Expands ZPL compressed hex for a ^GF graphic into plain rows of widthBytes * 2 hex digits,
 * joined by '\n' with no trailing break. Digits and the row codes write into one row buffer, and
 * each full row moves to the output. The last full row is kept as previous so that ':' can copy
 * it. Repeat letters add up in a pending count that the next hex digit uses. Characters that match
 * no rule are skipped.
 */
package com.dalvitro.sdk.zpl.compress;

/**
 * ZPL's compressed hex for ^GF data: G-Y repeat the next digit 1-19 times, g-z 20-400 times, ','
 * fills the rest of the row with 0, '!' with F, and ':' repeats the previous row.
 */
public class ZplHexCompressed {

    /**
     * Returns the plain hex rows, separated by '\n'.
     */
    public static CharSequence unCompress(int widthBytes, String data) {
        // Each byte is two hex digits, so widthBytes 3 gives rows of 6 characters.
        final int rowLength = widthBytes * 2;
        StringBuilder out = new StringBuilder();
        StringBuilder row = new StringBuilder();
        String previous = null;
        // Counts add up until a digit uses them: "hG" is 40 + 1 = 41 copies of the digit that
        // follows.
        int repeat = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c >= 'G' && c <= 'Y') {
                repeat += c - 'G' + 1;
            } else if (c >= 'g' && c <= 'z') {
                repeat += (c - 'g' + 1) * 20;
            } else if (c == ',' || c == '!') {
                fill(row, rowLength, c == ',' ? '0' : 'F');
            } else if (c == ':') {
                // On an empty row this copies the last finished row whole; before any row has
                // finished, the fill below makes the row all zeros.
                row.append(previous == null ? "" : previous);
                fill(row, rowLength, '0');
            } else if (Character.digit(c, 16) >= 0) {
                // A digit with no count is written once, and a long count runs on into the next
                // rows: with rows of 4 digits, "hA" gives 40 A's, which is ten rows.
                for (int n = Math.max(repeat, 1); n > 0; n--) {
                    row.append(Character.toUpperCase(c));
                    if (row.length() == rowLength) {
                        previous = endRow(out, row);
                    }
                }
                repeat = 0;
            }
            // Ends a row that a fill or ':' has completed; digit runs end their rows inside their
            // own loop.
            if (row.length() >= rowLength) {
                previous = endRow(out, row);
            }
        }
        // A partial last row is padded with '0' so every output row has the full width.
        if (row.length() > 0) {
            fill(row, rowLength, '0');
            endRow(out, row);
        }
        return out;
    }

    private static void fill(StringBuilder row, int rowLength, char c) {
        while (row.length() < rowLength) {
            row.append(c);
        }
    }

    /**
     * Returns the finished row so the caller can keep it for ':'; clearing the buffer starts the
     * next row.
     */
    private static String endRow(StringBuilder out, StringBuilder row) {
        String done = row.toString();
        if (out.length() > 0) {
            out.append('\n');
        }
        out.append(done);
        row.setLength(0);
        return done;
    }
}
