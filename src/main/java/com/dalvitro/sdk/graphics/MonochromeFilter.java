package com.dalvitro.sdk.graphics;

import java.util.function.IntUnaryOperator;

/**
 * Pixels with a gray level under the threshold become black, the rest white.
 */
public class MonochromeFilter implements IntUnaryOperator {

    private final int threshold;

    public MonochromeFilter(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public int applyAsInt(int argb) {
        return Pixel.gray(argb) < threshold ? 0xFF000000 : 0xFFFFFFFF;
    }
}
