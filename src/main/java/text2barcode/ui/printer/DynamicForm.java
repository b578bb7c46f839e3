/*
 * Builds a modal OK/Cancel dialog from a list of inputs. Each input is shown as its name label
 * followed by a text field, a scrolling three-line area for MULTILINE, or nothing for LABEL. On OK
 * the typed text is written back into the same Input objects, so callers read the results from the
 * list they passed in.
 */
package text2barcode.ui.printer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Asks for the values of the @INPUT fields of a label, one field per input; a LABEL input is
 * shown as text only.
 */
public class DynamicForm {

    private final List<Input> inputs;

    public DynamicForm(List<Input> inputs) {
        this.inputs = inputs;
    }

    /** True when the user confirms; each input's value is then set from its field. */
    public boolean showDialog() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        List<JTextComponent> fields = new ArrayList<>();
        for (Input in : inputs) {
            panel.add(new JLabel(in.name), c);
            c.gridy++;
            JTextComponent field = null;
            JComponent view = null;
            switch (in.type) {
                case LABEL:
                    break;
                case MULTILINE:
                    field = new JTextArea(in.value, 3, 24);
                    view = new JScrollPane(field);
                    break;
                default:
                    field = new JTextField(in.value, 24);
                    view = field;
            }
            // Added even when null, so fields stays aligned by index with inputs for the loop that
            // writes values back.
            fields.add(field);
            if (view != null) {
                panel.add(view, c);
                c.gridy++;
            }
        }
        // With a null parent the dialog is centred on the screen.
        int ok = JOptionPane.showConfirmDialog(null, panel, "@INPUT", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (ok != JOptionPane.OK_OPTION) {
            // On Cancel, or when the dialog is closed, the inputs keep their old values.
            return false;
        }
        for (int i = 0; i < inputs.size(); i++) {
            JTextComponent field = fields.get(i);
            // LABEL inputs have no field and get an empty value.
            inputs.get(i).value = field == null ? "" : field.getText();
        }
        return true;
    }
}
