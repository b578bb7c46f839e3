package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.Pixel;
import com.dalvitro.sdk.graphics.PixelImage;

/**
 * A ^GFA graphic field with uncompressed hex data; a dot is printed where the gray level is under
 * 128.
 */
public class ZplHexImage extends ZplImage {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final Integer x;
    private final Integer y;
    private final PixelImage image;

    public ZplHexImage(int x, int y, PixelImage image) {
        this.x = x;
        this.y = y;
        this.image = image;
    }

    /**
     * Without a position, only the ^GF command is written.
     */
    public ZplHexImage(PixelImage image) {
        this.x = null;
        this.y = null;
        this.image = image;
    }

    @Override
    public String generateZpl() {
        byte[] raster = image.getRasterBytes(argb -> Pixel.gray(argb) < 128 ? 1 : 0);
        StringBuilder zpl = new StringBuilder();
        if (x != null) {
            zpl.append("^FO").append(x).append(",").append(y);
        }
        zpl.append("^GFA,").append(raster.length).append(",").append(raster.length).append(",")
                .append(image.getHorizontalBytesOfRaster()).append(",");
        for (byte b : raster) {
            zpl.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        if (x != null) {
            zpl.append("^FS");
        }
        return zpl.toString();
    }

    /**
     * Each hex digit becomes its four bits as '0'/'1'; line breaks are kept.
     */
    public static CharSequence rasterBytesHexToBinary(CharSequence hex) {
        StringBuilder binary = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            if (c == '\n') {
                binary.append('\n');
                continue;
            }
            int value = Character.digit(c, 16);
            for (int bit = 3; bit >= 0; bit--) {
                binary.append(((value >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        return binary;
    }
}
