/*
 * Renders the pages of a PDF file to images through PDFBox. The constructor loads the whole
 * document and keeps it open until close, so instances belong in try-with-resources, and getImage
 * and getPageCount both read that open document.
 */
package text2barcode.utils.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfImage extends ImageSequence {

    public final File pdf;
    public final PDDocument document;
    public final PDFRenderer pdfRenderer;

    public PdfImage(File pdf) throws IOException {
        this.pdf = pdf;
        this.document = PDDocument.load(pdf);
        this.pdfRenderer = new PDFRenderer(document);
    }

    public PdfImage(String pdf) throws IOException {
        this(new File(pdf));
    }

    @Override
    public BufferedImage getImage(int pageIndex) throws IOException {
        // Page indexes count from zero, and scale 4 means four times 72 dpi, so an A4 page of 595
        // by 842 points becomes about 2380 by 3368 pixels.
        return pdfRenderer.renderImage(pageIndex, 4);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }

    /**
     * Renders every page of one PDF and writes each as a numbered PNG next to that file.
     */
    public static void main(String[] args) {
        try (PdfImage c = new PdfImage("C:\\Users\\user\\Downloads\\imges\\F00468-5.pdf");) {
            List<BufferedImage> images = c.list();
            for (int i = 0; i < images.size(); i++) {
                BufferedImage img = images.get(i);
                File output = new File(c.pdf.getParent(), "\\" + i + ".png");
                ImageIO.write(img, "png", output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
