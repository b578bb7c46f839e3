package text2barcode.models;

/**
 * One record read from a data source, with the number of labels to print for it.
 */
public class RowData implements Cloneable {

    private final Object[] values;
    private int copies;

    public RowData(Object[] values, int copies) {
        this.values = values;
        this.copies = copies;
    }

    public Object getValue(int column) {
        return values[column];
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    @Override
    public RowData clone() {
        return new RowData(values.clone(), copies);
    }
}
