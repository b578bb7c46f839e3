/*
 * Imports templates from a JSON file picked in an open chooser. The file is read through
 * JsonMapper and passed to importFrom, which parses, saves and logs. ImportTemplateWebDialog
 * reuses importFrom for downloaded data. Returns true only when the import finished.
 */
package text2barcode.components;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.Reader;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import text2barcode.db.JsonMapper;
import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.SwingUtil;

/**
 * Imports the templates of a JSON file written by ExportTemplateDialog.
 */
public class ImportTemplateDialog {

    final Frame parent;
    final boolean modal;

    public ImportTemplateDialog(Frame parent, boolean modal) {
        this.parent = parent;
        this.modal = modal;
    }

    /** Reads a JSON list of templates and saves them; a template with the same uuid is replaced. */
    static List<T2bTemplate> importFrom(Reader reader) throws Exception {
        // The whole list is parsed before anything is saved, so a malformed file saves no
        // template.
        List<T2bTemplate> list = JsonMapper.getInstance().readList(reader, T2bTemplate.class);
        T2bTemplate.dao.save(list);
        // The log reports how many templates were read, for example 3 for a list of three.
        Events.notifyLog(Lang.get("templates.imported", list.size()));
        return list;
    }

    public boolean showDialog(Component component) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        if (chooser.showOpenDialog(component) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File file = chooser.getSelectedFile();
        // try-with-resources closes the reader whether the import succeeds or throws.
        try (Reader reader = JsonMapper.getInstance().openReader(file)) {
            importFrom(reader);
            return true;
        } catch (Exception e) {
            // Read, parse and save errors all end here and are shown to the user.
            SwingUtil.showError(component, e);
            return false;
        }
    }
}
