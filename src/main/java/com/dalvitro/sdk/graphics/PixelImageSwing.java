/*
 * Copies a BufferedImage's pixels into a new row-major PixelImage of the same size; getRGB
 * converts them to default ARGB.
 */
package com.dalvitro.sdk.graphics;

import java.awt.image.BufferedImage;

/**
 * A PixelImage read from a Swing BufferedImage.
 */
public class PixelImageSwing extends PixelImage {

    public PixelImageSwing(BufferedImage image) {
        super(image.getWidth(), image.getHeight(),
                image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
    }
}
