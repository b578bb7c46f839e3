/*
 * Holds an image as a row-major int array of ARGB pixels, index y * width + x. It offers what the
 * printer path needs: in-place filters and dithering, resizing through Java2D, packing into
 * one-bit raster rows, and an Otsu threshold. Resizing returns a new image, while the filters
 * change this one.
 */
package com.dalvitro.sdk.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.function.IntUnaryOperator;

/**
 * An image as a grid of ARGB pixels.
 */
public class PixelImage {

    protected final int width;
    protected final int height;
    /**
     * Kept as passed to the constructor, so changes through setPixel or apply show in the caller's
     * array.
     */
    protected final int[] pixels;

    public PixelImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /**
     * Replaces every pixel in place with the filter's result, for example from GrayScale or
     * MonochromeFilter.
     */
    public void apply(IntUnaryOperator filter) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filter.applyAsInt(pixels[i]);
        }
    }

    public void transform(FloydSteinbergDithering dithering) {
        dithering.transform(this);
    }

    /**
     * Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio.
     */
    public PixelImage createResized(int maxWidth, int maxHeight) {
        // The smaller ratio wins so both sides fit: 600x400 into 384x400 gives min(0.64, 1.0) =
        // 0.64 and so 384x256.
        double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
        // Rounding can reach 0 for a very thin image, so each side is at least 1; the min calls
        // below keep rounding from passing the limits.
        int w = Math.max(1, (int) Math.round(width * scale));
        int h = Math.max(1, (int) Math.round(height * scale));
        return createScaled(Math.min(w, maxWidth), Math.min(h, maxHeight));
    }

    public PixelImage createScaled(int newWidth, int newHeight) {
        // The pixels are copied into a BufferedImage, which is drawn with bilinear interpolation
        // onto an image of the new size.
        BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(0, 0, width, height, pixels, 0, width);
        BufferedImage dst = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, newWidth, newHeight, null);
        g.dispose();
        return new PixelImageSwing(dst);
    }

    public int getHorizontalBytesOfRaster() {
        // Rounds up: 10 dots need 2 bytes.
        return (width + 7) / 8;
    }

    /**
     * Packs one bit a pixel, most significant bit first, each row padded to whole bytes with 0.
     */
    public byte[] getRasterBytes(IntUnaryOperator bitOfPixel) {
        int widthBytes = getHorizontalBytesOfRaster();
        byte[] raster = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitOfPixel.applyAsInt(getPixel(x, y)) != 0) {
                    // x = 9 lands in byte 1 of its row with mask 0x80 >> 1 = 0x40; the bits past
                    // the width are never set, so they stay 0.
                    raster[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }

    /**
     * Otsu's threshold of the gray levels.
     */
    public static int calculateOtsuThreshold(PixelImage image) {
        int[] histogram = new int[256];
        for (int argb : image.pixels) {
            histogram[Pixel.gray(argb)]++;
        }
        int total = image.pixels.length;
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBack = 0;
        int weightBack = 0;
        double best = -1;
        int threshold = 127;
        // Each t splits the levels into 0..t and t+1..255, and the split with the largest
        // between-class variance is kept.
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            int weightFore = total - weightBack;
            // A split with one side empty is skipped; if all pixels share one gray level, no split
            // counts and 127 is returned.
            if (weightBack == 0 || weightFore == 0) {
                continue;
            }
            sumBack += (long) t * histogram[t];
            double meanBack = (double) sumBack / weightBack;
            double meanFore = (double) (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                // Storing t + 1 makes the test gray < threshold, as used by MonochromeFilter and
                // BitImageWrapper, select exactly the levels 0..t.
                threshold = t + 1;
            }
        }
        return threshold;
    }
}
