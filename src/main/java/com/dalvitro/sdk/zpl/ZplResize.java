/*
 * Rescales the positions and sizes in an existing ZPL string by a factor. scale splits the text at
 * each caret and matches each piece against a fixed table of two-letter command prefixes. It
 * rewrites the numeric parameters of matched commands, redraws uncompressed ASCII-hex ^GF graphics
 * at the new size, and then rejoins the pieces with carets. A factor of zero or less, including
 * the default -1, leaves the text unchanged. The static helpers split and clean parameter strings
 * and decode ^GF hex data into a PixelImage.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageFactory;
import com.dalvitro.sdk.utils.Utils;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.HashMap;
import java.util.Map;

public class ZplResize {

    /**
     * Public and mutable; each call to scale reads it again.
     */
    public float factor;

    /**
     * Each key is a command prefix and each value is how many leading parameters may be scaled,
     * where null means no limit. Every key has two characters and no two keys are equal, so at
     * most one key can match a section, and HashMap iteration order does not affect findCommand.
     */
    private static final Map<String, Integer> cmds = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("FO", 2);
            put("PW", null);
            put("FT", 2);
            put("CF", 3);
            put("A0", null);
            put("A1", null);
            put("A2", null);
            put("A3", null);
            put("A4", null);
            put("A5", null);
            put("A6", null);
            put("A7", null);
            put("A8", null);
            put("A9", null);
            put("A@", null);
            put("LL", null);
            put("LH", null);
            put("GB", null);
            put("FB", null);
            put("BY", null);
            put("BQ", 3);
            put("B3", null);
            put("BC", null);
            put("B7", 2);
        }
    };

    public ZplResize(float factor) {
        this.factor = factor;
    }

    public ZplResize() {
        this(-1);
    }

    /**
     * Returns the table entry whose key starts the section, or null if none does.
     */
    public Map.Entry<String, Integer> findCommand(String command) {
        for (Map.Entry<String, Integer> cmd : cmds.entrySet()) {
            if (command.startsWith(cmd.getKey())) {
                return cmd;
            }
        }
        return null;
    }

    public String scale(String zpl) throws Exception {
        if (this.factor <= 0) {
            return zpl;
        }
        if (!zpl.contains("^")) {
            return zpl;
        }
        // Splitting drops the carets, and the first piece is whatever text comes before the first
        // caret, which is empty when the text starts with one. The join at the end puts a caret
        // back between the pieces.
        String[] commands = zpl.split("\\^");
        for (int j = 0; j < commands.length; j++) {
            final Map.Entry<String, Integer> cmd = this.findCommand(commands[j]);
            if (cmd != null) {
                commands[j] = scaleCommand(cmd.getKey(), cmd.getValue(), commands[j]);
            } else if (commands[j].startsWith("GF")) {
                commands[j] = scaleCommandGF(commands[j]);
            }
        }
        return Utils.join(commands, "^");
    }

    private String scaleCommand(String cmd, Integer numParams, String section) throws Exception {
        try {
            // Spaces and CR/LF are removed, so the rewritten section loses its line breaks. For
            // example, "FO10,20\r\n" with factor 1.5 becomes "FO15.0,30.0".
            String newSection = cleanString(section);
            String[] parts = newSection.substring(cmd.length()).split(",");
            for (int p = 0; p < parts.length; p++) {
                // Parameters that are not numbers parse to -1. Any parameter at or below -1 is
                // left as it was.
                float f = parseFloat(parts[p], -1);
                // When the table value is null, 999 is used as a practical no-limit value.
                int s = (numParams != null) ? numParams : 999;
                if (f > -1 && p < s) {
                    double newValue = Utils.roundAvoid(factor * f, 1);
                    // For BY, the first parameter is clamped to 1..10, the second is kept, and any
                    // later ones are scaled.
                    if (cmd.equals("BY")) {
                        if (p == 0) {
                            if (newValue < 1) {
                                newValue = 1;
                            } else if (newValue > 10) {
                                newValue = 10;
                            }
                        } else if (p == 1) {
                            continue;
                        }
                    } else if (cmd.equals("BQ")) {
                        if (p == 2) {
                            if (newValue < 1) {
                                newValue = 1;
                            } else if (newValue > 10) {
                                newValue = 10;
                            }
                        } else {
                            continue;
                        }
                    } else if (cmd.equals("FB")) {
                        if (p > 0) {
                            continue;
                        }
                    } else if (cmd.equals("GB")) {
                        // For GB, the fifth parameter is capped at 8 after scaling.
                        if (p == 4 && newValue > 8) {
                            newValue = 8;
                        }
                    }
                    // newValue is a double, so whole numbers are written with a decimal part, such
                    // as "15.0".
                    parts[p] = String.valueOf(newValue);
                }
            }
            return cmd + Utils.join(parts, ",");
        } catch (Exception e) {
            throw new Exception("error scaling command", e);
        }
    }

    private String scaleCommandGF(String section) throws Exception {
        try {
            // Strips the "GF" prefix. The limit of 5 keeps any commas in the data inside the last
            // parameter, and any missing slots stay null, which cleanString turns into "".
            String newSection = section.substring(2);
            String[] params = splitCommandParameters(newSection, 5);
            String type = cleanString(params[0]);
            int total = parseInt(cleanString(params[1]), 0);
            int widthBytes = parseInt(cleanString(params[3]), 0);
            String dataimg = cleanString(params[4]);
            // Only type A with plain hex data is redrawn. Other types and ":Z64:" data are
            // returned unchanged.
            if (!"A".equals(type)) {
                return section;
            } else if (dataimg.startsWith(":Z64:")) {
                return section;
            }
            PixelImage image = zplToImage(total, widthBytes, dataimg);
            // The new size is truncated toward zero; for example, 100x50 at factor 0.5 gives
            // 50x25.
            int dstW = (int) (image.getWidth() * factor);
            int dstH = (int) (image.getHeight() * factor);
            image = image.createScaled(dstW, dstH);
            ZplImage graphics = new ZplHexImage(image);
            String zpl = graphics.generateZpl();
            // Drops the first character of the generated text, because the join in scale already
            // puts a caret before each piece.
            return zpl.substring(1);
        } catch (Exception e) {
            throw new Exception("error scaling GF command", e);
        }
    }

    public static PixelImage zplToImage(int total, int widthBytes, String hexRasterBytesCompress) throws Exception {
        // Each byte holds 8 pixels; for example, total 800 and widthBytes 10 give an image 80
        // pixels wide and 80 rows high. A widthBytes of 0 throws ArithmeticException.
        final int width = widthBytes * 8;
        final int height = total / widthBytes;
        CharSequence hexRasterBytes = ZplHexCompressed.unCompress(widthBytes, hexRasterBytesCompress);
        CharSequence binary = ZplHexImage.rasterBytesHexToBinary(hexRasterBytes);
        int[][] pixelMatrix = new int[height][width];
        int row = 0;
        int col = 0;
        // Each '\n' starts a new row. The character '0' becomes opaque white and any other
        // character becomes opaque black.
        for (int i = 0; i < binary.length(); i++) {
            char c = binary.charAt(i);
            if (c == '\n') {
                col = 0;
                row++;
            } else {
                int pixel = (c == '0') ? 0xFFFFFFFF : 0xFF000000;
                pixelMatrix[row][col] = pixel;
                col++;
            }
        }
        return PixelImageFactory.fromMatrix(pixelMatrix);
    }

    public static String cleanString(String str) {
        // A null input becomes "". All spaces are removed, not only those at the ends.
        String trim = (str == null) ? "" : str.trim();
        return trim.replace(" ", "").replace("\n", "").replace("\r", "");
    }

    /**
     * Splits the text at commas into at most limit slots, and the last slot takes the rest of the
     * text. For example, "A,10,10,2,FFFF" with limit 5 gives A, 10, 10, 2 and FFFF.
     */
    public static String[] splitCommandParameters(String command, int limit) {
        final String[] r = new String[limit];
        int index = 0;
        int aux = 0;
        char c;
        for (int i = 0; i < command.length(); i++) {
            c = command.charAt(i);
            if (c == ',' || i == command.length() - 1) {
                if (index >= limit - 1) {
                    r[index] = command.substring(aux);
                    break;
                }
                r[index] = command.substring(aux, i);
                aux = i + 1;
                index += 1;
            }
        }
        return r;
    }

    /**
     * Any parse failure, including a null input, returns defVal; the same holds for parseInt
     * below.
     */
    private static float parseFloat(String str, float defVal) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return defVal;
        }
    }

    private static int parseInt(String str, int defVal) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defVal;
        }
    }

}
