/*
 * Renders each template in the list as two lines of HTML: the name in bold, and the folder and
 * printer in grey below it.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import text2barcode.model.T2bTemplate;

/**
 * One row of the template list: the name over the watched folder and printer.
 */
public class TemplateListItem extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The parent call sets the selection and focus colours; the text set afterwards replaces
        // its default text.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Every list element must be a T2bTemplate, or this cast throws.
        T2bTemplate t = (T2bTemplate) value;
        setText("<html><b>" + escape(t.name) + "</b><br><font color='gray'>" + escape(t.folder) + " &rarr; "
                + escape(t.printername()) + "</font></html>");
        setFont(getFont().deriveFont(Font.PLAIN, 13f));
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(230, 230, 230)),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        return this;
    }

    /**
     * '&' is escaped first so the '&' in "&lt;" is not escaped again: "A<B" becomes "A&lt;B"; null
     * becomes an empty string.
     */
    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
