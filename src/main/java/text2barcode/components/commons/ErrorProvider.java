/*
 * Marks components with a red border and a message tooltip. The first time a component is marked,
 * its own border and tooltip are saved; clear() restores them all and forgets every mark.
 */
package text2barcode.components.commons;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Marks invalid components with a red border and the message as tool tip, until clear().
 */
public class ErrorProvider {

    private static final class Saved {
        final Border border;
        final String toolTip;

        Saved(JComponent c) {
            border = c.getBorder();
            toolTip = c.getToolTipText();
        }
    }

    /**
     * A LinkedHashMap restores components in the order they were first marked.
     */
    private final Map<JComponent, Saved> marked = new LinkedHashMap<>();

    public void setError(JComponent component, String message) {
        // putIfAbsent keeps the first saved state, so marking a component twice never saves the
        // red border as its original.
        marked.putIfAbsent(component, new Saved(component));
        component.setBorder(BorderFactory.createLineBorder(Color.RED));
        component.setToolTipText(message);
    }

    public void clear() {
        for (Map.Entry<JComponent, Saved> it : marked.entrySet()) {
            it.getKey().setBorder(it.getValue().border);
            it.getKey().setToolTipText(it.getValue().toolTip);
        }
        // After clearing, the next setError on a component saves its restored look again.
        marked.clear();
    }
}
