/*
 * Mutable spreadsheet settings: whether the first row supplies column names, which sheet to read
 * (null until set), and the ExcelReader.CellValueFormatter that turns cells into text. Setters
 * return this for chaining; ExcelDataSourceStrategy reads the header flag and the formatter.
 */
package text2barcode.lib.data;

public class ExcelConfig {
    private boolean withFirstRecordAsHeader;
    private String selectedSheet;
    private ExcelReader.CellValueFormatter cellValueFormatter;

    /**
     * Defaults are header row on, no sheet selected, and a new formatter for each config.
     */
    public ExcelConfig() {
        this.withFirstRecordAsHeader = true;
        this.selectedSheet = null;
        this.cellValueFormatter = new ExcelReader.CellValueFormatter();
    }

    public boolean isWithFirstRecordAsHeader() {
        return withFirstRecordAsHeader;
    }

    public ExcelConfig setWithFirstRecordAsHeader(boolean withFirstRecordAsHeader) {
        this.withFirstRecordAsHeader = withFirstRecordAsHeader;
        return this;
    }

    public String getSelectedSheet() {
        return selectedSheet;
    }

    public ExcelConfig setSelectedSheet(String selectedSheet) {
        this.selectedSheet = selectedSheet;
        return this;
    }

    public ExcelReader.CellValueFormatter getCellValueFormatter() {
        return cellValueFormatter;
    }

    /**
     * With the header flag on, listColumns calls format on this for every header cell, so it must
     * not be null.
     */
    public ExcelConfig setCellValueFormatter(ExcelReader.CellValueFormatter formatter) {
        this.cellValueFormatter = formatter;
        return this;
    }

    @Override
    public String toString() {
        return "ExcelConfig{" +
                "withFirstRecordAsHeader=" + withFirstRecordAsHeader +
                ", selectedSheet=" + selectedSheet +
                ", cellValueFormatter=" + cellValueFormatter +
                '}';
    }
}
