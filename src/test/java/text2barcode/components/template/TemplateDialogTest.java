/*
 * Drives CreateTemplateDialog on the Swing event thread to check required-field marking and
 * saving. A first save with only the printer set must mark two fields with the tooltip "Required
 * field". Filling them in and saving again must store a template that T2bTemplate.dao can find by
 * name, with the folder and printer kept.
 */
package text2barcode.components.template;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.components.MainFrame;
import text2barcode.model.T2bTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class TemplateDialogTest {

    /**
     * Walks the component tree depth first, parent before children, collecting every JComponent
     * whose tooltip is exactly "Required field", so the list keeps on-screen tree order.
     */
    static void flagged(Component c, List<JComponent> out) {
        if (c instanceof JComponent && "Required field".equals(((JComponent) c).getToolTipText())) {
            out.add((JComponent) c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                flagged(child, out);
            }
        }
    }

    @Test
    void requiredFieldsAreMarkedThenTheTemplateIsSaved() throws Exception {
        // A random name lets the dao lookup find this run's template even when the store holds
        // earlier ones.
        String name = "t-" + UUID.randomUUID();
        // invokeAndWait blocks until the event thread has run both saves, so the lookup afterwards
        // sees the stored template; an assertion failing inside is rethrown wrapped in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            CreateTemplateDialog dialog = new CreateTemplateDialog(MainFrame.getInstance(), false);
            dialog.getModel().printerType = 1;
            dialog.getModel().printerUid = "localhost:9100";
            // The printer values set on the model are the ones the test later expects in the saved
            // template.
            dialog.edit(dialog.getModel());
            dialog.save();
            List<JComponent> errors = new ArrayList<>();
            flagged(dialog.getContentPane(), errors);
            // Exactly two fields must be flagged; the test assumes the walk meets the name field
            // first and the folder field second.
            assertEquals(2, errors.size());
            ((JTextField) errors.get(0)).setText(name);
            ((JTextField) errors.get(1)).setText("/tmp/labels");
            dialog.save();
        });
        T2bTemplate saved = T2bTemplate.dao.find(t -> name.equals(t.name));
        assertNotNull(saved);
        assertEquals("/tmp/labels", saved.folder);
        assertEquals("localhost:9100", saved.printerUid);
    }
}
