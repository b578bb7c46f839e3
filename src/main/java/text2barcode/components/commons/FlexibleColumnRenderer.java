/*
 * Gives chosen table columns their own cell border. Borders are kept by header text; applyToTable
 * installs this renderer on the matching columns, and each rendered cell looks its border up by
 * the column's name.
 */
package text2barcode.components.commons;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Draws the cells of chosen columns, by header name, with their own border.
 */
public class FlexibleColumnRenderer extends DefaultTableCellRenderer {

    private final Map<String, Border> borders = new HashMap<>();

    public void setColumnBorder(String columnName, Border border) {
        // A second border for the same name replaces the first; names added after applyToTable
        // need another applyToTable call.
        borders.put(columnName, border);
    }

    public void applyToTable(JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // Columns are matched by the string form of their header; other columns keep their own
            // renderer.
            if (borders.containsKey(String.valueOf(column.getHeaderValue()))) {
                column.setCellRenderer(this);
            }
        }
        table.repaint();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The parent call resets the border on every call, so the column border is set after it
        // and replaces even the focus border.
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Border border = borders.get(table.getColumnName(column));
        if (border != null) {
            ((JComponent) c).setBorder(border);
        }
        return c;
    }
}
