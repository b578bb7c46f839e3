/*
 * Packs an image into one ESC/POS block: an alignment command, the GS v 0 raster header, then one
 * bit per pixel from PixelImage.getRasterBytes. A bit is set where Pixel.gray is below the
 * threshold. The header gives the width in bytes, not dots, and sends both sizes low byte first.
 */
package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPosConst;
import com.dalvitro.sdk.graphics.Pixel;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;

/**
 * Turns an image into a raster bit image (GS v 0): a dot where the gray level is under the
 * threshold.
 */
public class BitImageWrapper {

    private final int threshold;
    private EscPosConst.Justification justification = EscPosConst.Justification.Left_Default;

    public BitImageWrapper(int threshold) {
        this.threshold = threshold;
    }

    public BitImageWrapper setJustification(EscPosConst.Justification justification) {
        this.justification = justification;
        return this;
    }

    public byte[] getBytes(PixelImage image) {
        int widthBytes = image.getHorizontalBytesOfRaster();
        int height = image.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosConst.ESC);
        out.write('a');
        out.write(justification.value);
        out.write(EscPosConst.GS);
        out.write('v');
        out.write('0');
        // Mode 0 prints at normal scale.
        out.write(0);
        // A width of 10 dots gives 2 bytes per row, sent as 2, 0; a height of 300 is sent as 44,
        // 1.
        out.write(widthBytes & 0xFF);
        out.write((widthBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        out.writeBytes(image.getRasterBytes(argb -> Pixel.gray(argb) < threshold ? 1 : 0));
        return out.toByteArray();
    }
}
