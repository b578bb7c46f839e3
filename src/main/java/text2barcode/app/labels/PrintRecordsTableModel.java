/*
 * Table model for the print records grid. Column 0 holds each row's copy count and is the only
 * editable cell; column n shows the row's value n - 1. The list passed in is used as it is, so
 * clearRows and addRow change the caller's list too. Each change fires the matching table event so
 * the grid redraws.
 */
package text2barcode.app.labels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import juno.util.Convert;

import text2barcode.models.RowData;

/**
 * The records of PrintRecordsDialog: an editable "Copias" column, then the data source's columns.
 */
public class PrintRecordsTableModel extends AbstractTableModel {

    static final String COPIES = "Copias";

    private final List<RowData> rows;
    /**
     * Holds only the data source's column names; the copies column is added in front by the index
     * arithmetic below.
     */
    private List<String> columns = new ArrayList<>();

    public PrintRecordsTableModel(List<RowData> rows) {
        this.rows = rows;
    }

    public void setColumnIdentifiers(String[] names) {
        columns = new ArrayList<>(Arrays.asList(names));
        // A structure event makes the JTable rebuild its columns from getColumnCount and
        // getColumnName.
        fireTableStructureChanged();
    }

    public void clearColumns() {
        setColumnIdentifiers(new String[0]);
    }

    public void clearRows() {
        rows.clear();
        fireTableDataChanged();
    }

    public void addRow(RowData row) {
        rows.add(row);
        // Only the new last row is reported, for example index 4 when the list grows to 5.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public RowData getRow(int row) {
        return rows.get(row);
    }

    public void setCopies(int row, int copies) {
        rows.get(row).setCopies(copies);
        fireTableCellUpdated(row, 0);
    }

    /**
     * Returns a copy, so callers cannot change the model's column list.
     */
    public List<String> getColumnsWithoutCopies() {
        return new ArrayList<>(columns);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size() + 1;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? COPIES : columns.get(column - 1);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Integer.class : Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        RowData data = rows.get(row);
        // The data index is one less than the table column: table column 3 reads getValue(2).
        return column == 0 ? data.getCopies() : data.getValue(column - 1);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            // Values that do not convert fall back to 0 and negative counts clamp to 0, so -3 is
            // stored as 0; edits to other columns are ignored.
            setCopies(row, Math.max(0, Convert.toInt(value, 0)));
        }
    }

    /** The grid as tab-separated text, with a header line. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Row -1 writes the header: with columns A and B and one row (2, x, y) the output is
        // "Copias\tA\tB\n2\tx\ty\n"; null cells are written as empty.
        for (int row = -1; row < getRowCount(); row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                Object value = row == -1 ? getColumnName(column) : getValueAt(row, column);
                sb.append(column > 0 ? "\t" : "").append(value == null ? "" : value);
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
