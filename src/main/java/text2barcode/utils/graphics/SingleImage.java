/*
 * Wraps one image already in memory as a one-page sequence, and getImage ignores the index and
 * returns that same image.
 */
package text2barcode.utils.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class SingleImage extends ImageSequence {

    public final BufferedImage image;

    public SingleImage(BufferedImage image) {
        this.image = image;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public BufferedImage getImage(int pageIndex) {
        return image;
    }

    /**
     * Holds no resource, so closing does nothing.
     */
    @Override
    public void close() throws IOException {
    }
}
