package text2barcode.components.template;

import java.awt.Frame;

import text2barcode.model.T2bTemplate;

/**
 * The template editor over a new template, with no Delete button.
 */
public class CreateTemplateDialog extends EditTemplateDialog {

    public CreateTemplateDialog(Frame parent, boolean modal) {
        super(parent);
        setModal(modal);
        btnDelete.setVisible(false);
        edit(new T2bTemplate());
    }
}
