/*
 * Imports templates from a URL the user types. The response body is fetched with a GET request and
 * decoded as UTF-8. The text is then handed to ImportTemplateDialog.importFrom, which parses and
 * saves it. The list from the last successful import is kept for the caller.
 */
package text2barcode.components;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.util.Strings;

import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.SwingUtil;

/**
 * Imports the templates of a JSON list published at a web address.
 */
public class ImportTemplateWebDialog {

    final Frame parent;
    final boolean modal;
    /**
     * Starts empty, so importedTemplates() returns an empty list until an import succeeds.
     */
    private List<T2bTemplate> imported = new ArrayList<>();

    public ImportTemplateWebDialog(Frame parent, boolean modal) {
        this.parent = parent;
        this.modal = modal;
    }

    public boolean showDialog(Component component) {
        String url = JOptionPane.showInputDialog(component, Lang.get("templates.import.url"));
        // A blank entry ends the dialog without any request.
        if (Strings.isBlank(url)) {
            return false;
        }
        // The trimmed URL is fetched and the whole body is read into memory, then decoded as UTF-8
        // whatever the server declares; both resources close when the block ends.
        try (HttpResponse response = new HttpRequest("GET", url.trim()).execute();
             Reader reader = new InputStreamReader(new ByteArrayInputStream(response.readBytes()), StandardCharsets.UTF_8)) {
            // Assigned only after importFrom returns, so a failed attempt keeps the previous
            // result.
            imported = ImportTemplateDialog.importFrom(reader);
            return true;
        } catch (Exception e) {
            SwingUtil.showError(component, e);
            return false;
        }
    }

    /** The templates of the last successful import. */
    public List<T2bTemplate> importedTemplates() {
        return imported;
    }
}
