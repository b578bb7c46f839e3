/*
 * Exports every stored template to one JSON file. A save chooser suggests templates.json, and
 * JsonMapper writes the whole template list. A log event records the file. Returns true only when
 * the file was written.
 */
package text2barcode.components;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import text2barcode.db.JsonMapper;
import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.SwingUtil;

/**
 * Writes every template to a JSON file that ImportTemplateDialog reads back.
 */
public class ExportTemplateDialog {

    final Frame parent;
    final boolean modal;

    public ExportTemplateDialog(Frame parent, boolean modal) {
        this.parent = parent;
        this.modal = modal;
    }

    public boolean showDialog(Component component) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        // The JSON filter only narrows what is listed; a name typed without an extension is used
        // as typed.
        chooser.setSelectedFile(new File("templates.json"));
        if (chooser.showSaveDialog(component) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File file = chooser.getSelectedFile();
        try {
            // The whole template list is written in one call, so the file holds the templates as
            // they are at this moment.
            JsonMapper.getInstance().writeObject(file, T2bTemplate.dao.all());
            Events.notifyLog(Lang.get("templates.exported", file));
            return true;
        } catch (Exception e) {
            SwingUtil.showError(component, e);
            return false;
        }
    }
}
