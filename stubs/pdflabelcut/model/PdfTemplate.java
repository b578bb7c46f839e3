/*
 * Stand-in for the pdflabelcut library's PDF cutting template: the label areas to cut out of each
 * page of a PDF, stored as JSON in the program's own store. The PDF is read with pdfbox.
 */
package pdflabelcut.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import pdflabelcut.components.PDPanelView;
import text2barcode.db.JsonDB;
import text2barcode.db.JsonDao;
import text2barcode.db.JsonModel;

public class PdfTemplate extends JsonModel {

    public static final JsonDao<PdfTemplate> dao = JsonDB.getDao(PdfTemplate.class);

    /** An area of a page in PDF points, measured from the page's top-left corner. */
    public static class Area {
        @JsonProperty
        public float x;
        @JsonProperty
        public float y;
        @JsonProperty
        public float width;
        @JsonProperty
        public float height;
    }

    @JsonProperty
    public String name = "";
    /** Where the cut labels are written; empty means the folder "cut" beside the PDF. */
    @JsonProperty
    public String outputFolder = "";
    @JsonProperty
    public List<Area> areas = new ArrayList<>();

    @JsonIgnore
    public File source;
    @JsonIgnore
    public PDDocument document;

    public void leerPdf(final File file) throws IOException {
        source = file;
        document = PDDocument.load(file);
    }

    public void crearPaguinas(final PDPanelView view) {
        for (final PDPage page : document.getPages()) {
            view.pages().add(page);
        }
    }

    public void cerrarPdf() throws IOException {
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
