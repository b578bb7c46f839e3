package text2barcode.lib.data;

/**
 * The column lookups of a reader whose column names are known once it is open.
 */
public abstract class ColumnNamesReader implements DataReaderStrategy {

    protected String[] columnNames = new String[0];

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    /** Case is ignored, since some databases change the case of column labels. */
    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnIndex >= 0 && columnIndex < columnNames.length ? columnNames[columnIndex] : null;
    }
}
