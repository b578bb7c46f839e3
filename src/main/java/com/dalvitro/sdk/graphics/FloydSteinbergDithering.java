/*
 * Dithers a PixelImage in place to pure black and white by Floyd–Steinberg error diffusion. Gray
 * levels are first copied into an int array, because diffused error can push them outside 0 to
 * 255. Pixels are then visited row by row, left to right. Each is set to 0 or 255, and its error
 * is pushed to neighbours not yet visited.
 */
package com.dalvitro.sdk.graphics;

/**
 * Error diffusion to black and white, so gray areas keep their tone on a thermal printer.
 */
public class FloydSteinbergDithering {

    private final GrayScale grayScale;

    public FloydSteinbergDithering(GrayScale grayScale) {
        this.grayScale = grayScale;
    }

    public FloydSteinbergDithering() {
        this(GrayScale.DEFAULT);
    }

    public void transform(PixelImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // GrayScale returns an ARGB gray, so the low byte is the gray level.
                gray[y * w + x] = grayScale.applyAsInt(image.getPixel(x, y)) & 0xFF;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int old = gray[y * w + x];
                int value = old < 128 ? 0 : 255;
                int err = old - value;
                image.setPixel(x, y, Pixel.argb(value));
                // With old 100: value 0 and error 100, giving 43 to the right, 18 below-left, 31
                // below and 6 below-right; integer division drops the remainders.
                spread(gray, w, h, x + 1, y, err * 7 / 16);
                spread(gray, w, h, x - 1, y + 1, err * 3 / 16);
                spread(gray, w, h, x, y + 1, err * 5 / 16);
                spread(gray, w, h, x + 1, y + 1, err / 16);
            }
        }
    }

    private static void spread(int[] gray, int w, int h, int x, int y, int err) {
        // No y >= 0 test is needed, since the target row is never above the current one.
        if (x >= 0 && x < w && y < h) {
            gray[y * w + x] += err;
        }
    }
}
