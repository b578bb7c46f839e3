/*
 * Reads an image file through ImageIO and shrinks it to the requested width. It dithers the image
 * if asked, then sends it as a raster bit image with the requested alignment.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;
import com.dalvitro.sdk.escpos.image.BitImageWrapper;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageSwing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * &lt;Image src="file" width="dots" dither="true" align="..."/&gt;: prints an image file, scaled
 * down to the width when given.
 */
public class ImageNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        String src = attr("src", "");
        BufferedImage read = ImageIO.read(new File(src));
        // ImageIO.read returns null when no installed reader knows the file format.
        if (read == null) {
            throw new IOException("Not an image: " + src);
        }
        PixelImage image = new PixelImageSwing(read);
        int width = attr("width", image.getWidth());
        // This step only shrinks; a larger width leaves the image as read. The current height is
        // passed as the limit, so the width sets the scale: 600x400 at width 384 becomes 384x256.
        if (width < image.getWidth()) {
            image = image.createResized(width, image.getHeight());
        }
        if (Boolean.parseBoolean(attr("dither", "false"))) {
            image.transform(new FloydSteinbergDithering());
        }
        // After dithering every pixel is black or white, so the fixed threshold 127 keeps exactly
        // the dithered dots.
        esc.write(image, new BitImageWrapper(127).setJustification(EscPosConst.Justification.of(attr("align", "left"))));
    }
}
