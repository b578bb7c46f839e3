package com.dalvitro.sdk.graphics;

import java.util.function.IntUnaryOperator;

/**
 * Turns each pixel into its gray level.
 */
public class GrayScale implements IntUnaryOperator {

    public static final GrayScale DEFAULT = new GrayScale();

    @Override
    public int applyAsInt(int argb) {
        return Pixel.argb(Pixel.gray(argb));
    }
}
