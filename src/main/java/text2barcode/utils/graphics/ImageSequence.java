/*
 * Presents the pages of a source as images, either one at a time through Enumeration or all at
 * once as a list, while subclasses supply the page count and the rendering of each page. The
 * enumeration cursor starts at page zero; list renders every page again and leaves the cursor
 * alone.
 */
package text2barcode.utils.graphics;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ImageSequence implements Enumeration<BufferedImage>, Closeable {
    private int currentIndex;

    @Override
    public boolean hasMoreElements() {
        return currentIndex < getPageCount();
    }

    @Override
    public BufferedImage nextElement() {
        try {
            BufferedImage r = getImage(currentIndex);
            // The index moves only after a successful render, so a page that failed is tried again
            // on the next call.
            currentIndex++;
            return r;
        } catch (Exception e) {
            // Enumeration cannot throw checked exceptions, so failures are rethrown unchecked.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public abstract int getPageCount();

    public abstract BufferedImage getImage(int pageIndex) throws IOException;

    public List<BufferedImage> list() throws IOException {
        List<BufferedImage> r = new ArrayList<BufferedImage>();
        for (int i = 0; i < getPageCount(); i++) {
            r.add(getImage(i));
        }
        return r;
    }
}
