/*
 * Static table helpers with a private constructor; adjustColumnPreferredWidths sizes each column
 * to fit its header and every cell.
 */
package text2barcode.components.commons;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table helpers shared by the grids.
 */
public final class BaseTableModel {

    private BaseTableModel() {
    }

    /** Sizes each column to the widest of its header and cells. */
    public static void adjustColumnPreferredWidths(JTable table) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            // The header is measured with the header's default renderer, using row -1 as JTable
            // does for headers.
            int width = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column)
                    .getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                // prepareRenderer gives the component as it will be drawn, with the cell's value
                // and formatting, so its width matches the screen; every cell is rendered once.
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, c.getPreferredSize().width);
            }
            // Adds 12 pixels of padding: a widest cell of 80 gives a preferred width of 92.
            tableColumn.setPreferredWidth(width + 12);
        }
    }
}
