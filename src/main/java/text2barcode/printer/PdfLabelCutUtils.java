/*
 * Looks up a stored PdfTemplate for a label template and uses it to cut the pages of a given PDF
 * and save the result. The T2bTemplate overload derives the lookup key and delegates to the String
 * overload, which reads the PDF, builds pages into a PDPanelView, cuts them and then closes the
 * PDF.
 */
package text2barcode.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pdflabelcut.components.PDPanelView;
import pdflabelcut.model.PdfTemplate;
import pdflabelcut.utils.pdf.PdfFileDoc;

import text2barcode.config.LicenseConfig;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.Log;

public class PdfLabelCutUtils {

    /**
     * Any failure while loading is logged and an empty list is returned, so callers never receive
     * null.
     */
    public static List<PdfTemplate> templates() {
        try {
            return PdfTemplate.dao.all();

        } catch (final Exception e) {
            Log.e(e);
            return new ArrayList<>();
        }
    }

    public static boolean cutPdf(final T2bTemplate template, final File pdfFile) throws Exception {
        String pdf_uuid = template.name;
        // Printer type 4 takes the key from printerPdf instead of name.
        if (template.printerType == 4) {
            pdf_uuid = template.printerPdf;
        }
        // keep only the part after the last " : "
        final int i = pdf_uuid.lastIndexOf(" : ");
        if (i != -1) {
            // If " : " ends the string, start equals the length and the key stays whole, so "Box :
            // " is looked up unchanged.
            final int start = i + 3;
            if (start < pdf_uuid.length()) {
                pdf_uuid = pdf_uuid.substring(start);
            }
        }
        return cutPdf(pdf_uuid, pdfFile);
    }

    public static boolean cutPdf(final String uid, final File pdfFile) throws Exception {
        Log.d("PdfLabelCut.cutPdf '%s' => '%s'", uid, pdfFile);
        final PdfTemplate plantilla = PdfTemplate.dao.find(uid);
        // An unknown key returns false before the PDF is read.
        if (plantilla == null) {
            return false;
        }
        try {
            plantilla.leerPdf(pdfFile);

            final PDPanelView pdfPanel = new PDPanelView();
            plantilla.crearPaguinas(pdfPanel);

            final PdfFileDoc doc = new PdfFileDoc(plantilla);
            // validVersionPrueba is set to the inverse of canTry().
            doc.validVersionPrueba = !LicenseConfig.get().canTry();

            return doc.cutPagesAndSave(pdfPanel.pages());
        } finally {
            plantilla.cerrarPdf();
        }
    }

}
