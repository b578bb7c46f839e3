package com.dalvitro.sdk.graphics;

/**
 * Helpers on ARGB pixels.
 */
public class Pixel {

    /**
     * Gray level 0 (black) to 255 (white). A transparent pixel is seen over white paper.
     */
    public static int gray(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        return (lum * a + 255 * (255 - a)) / 255;
    }

    public static int argb(int gray) {
        return 0xFF000000 | (gray << 16) | (gray << 8) | gray;
    }
}
