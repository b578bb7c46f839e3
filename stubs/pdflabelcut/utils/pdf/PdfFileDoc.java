/*
 * Stand-in for the pdflabelcut library's cutter: writes each area of each page as a PDF of its
 * own, with pdfbox. In the free version only the first page is cut.
 */
package pdflabelcut.utils.pdf;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import pdflabelcut.model.PdfTemplate;

public class PdfFileDoc {

    private final PdfTemplate template;
    public boolean validVersionPrueba;

    public PdfFileDoc(final PdfTemplate template) {
        this.template = template;
    }

    /** True when at least one label was written. */
    public boolean cutPagesAndSave(final List<PDPage> pages) throws Exception {
        final File folder = template.outputFolder.isEmpty()
                ? new File(template.source.getParentFile(), "cut") : new File(template.outputFolder);
        folder.mkdirs();
        final String base = template.source.getName().replaceFirst("\\.[^.]*$", "");
        final int count = validVersionPrueba ? Math.min(1, pages.size()) : pages.size();
        int n = 0;
        for (int p = 0; p < count; p++) {
            final PDPage page = pages.get(p);
            final PDRectangle media = page.getMediaBox();
            for (final PdfTemplate.Area area : template.areas) {
                final PDRectangle box = new PDRectangle(media.getLowerLeftX() + area.x,
                        media.getUpperRightY() - area.y - area.height, area.width, area.height);
                try (PDDocument out = new PDDocument()) {
                    final PDPage label = out.importPage(page);
                    label.setMediaBox(box);
                    label.setCropBox(box);
                    out.save(new File(folder, base + "_" + (++n) + ".pdf"));
                }
            }
        }
        return n > 0;
    }
}
