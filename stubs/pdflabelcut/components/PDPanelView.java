/*
 * Stand-in for the pdflabelcut library's page view: holds the pages of the PDF being cut.
 */
package pdflabelcut.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;

public class PDPanelView {

    private final List<PDPage> pages = new ArrayList<>();

    public List<PDPage> pages() {
        return pages;
    }
}
