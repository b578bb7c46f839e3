/*
 * Opens a workbook read-only and reads its first row once to fix the column names, then hands out
 * rows one at a time through next() and getValue(). With a header, the first row gives the names
 * and is not returned as data. Without one, the columns are named A, B, C... and the first row is
 * held back, so the first next() returns it. Closing the reader closes the workbook.
 */
package text2barcode.lib.data;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The rows of one sheet of an Excel file (the selected sheet, or the first). Dates and booleans
 * keep their type, numbers are given as the cell shows them, other cells are read as text.
 */
public class ExcelReader extends ColumnNamesReader {

    /** A cell as the text Excel shows. */
    public static class CellValueFormatter {
        private final DataFormatter formatter = new DataFormatter();

        public String format(Cell cell) {
            // A null cell gives "" and the text is trimmed, so a header cell with only spaces
            // counts as empty.
            return cell == null ? "" : formatter.formatCellValue(cell).trim();
        }
    }

    private final DataFormatter numbers = new DataFormatter();
    private final Workbook workbook;
    private final Iterator<Row> rows;
    private Row current;
    private Row pending;

    private ExcelReader(Workbook workbook, ExcelConfig config) {
        this.workbook = workbook;
        // A named sheet that does not exist is rejected; there is no fallback to the first sheet.
        Sheet sheet = config.getSelectedSheet() != null ? workbook.getSheet(config.getSelectedSheet()) : workbook.getSheetAt(0);
        if (sheet == null) {
            throw new IllegalArgumentException("Sheet not found: " + config.getSelectedSheet());
        }
        rows = sheet.iterator();
        Row first = rows.hasNext() ? rows.next() : null;
        // getLastCellNum is one past the last cell index, or -1 for a row without cells, so max
        // keeps the count from going negative; a first row with cells up to index 4 gives 5
        // columns.
        int count = first == null ? 0 : Math.max(first.getLastCellNum(), 0);
        if (first != null && config.isWithFirstRecordAsHeader()) {
            columnNames = new String[count];
            for (int i = 0; i < count; i++) {
                String name = config.getCellValueFormatter().format(first.getCell(i));
                // Blank header cells get a 1-based name; an empty third cell, for example, becomes
                // Column3.
                columnNames[i] = name.isEmpty() ? "Column" + (i + 1) : name;
            }
        } else {
            columnNames = AlphabetIndexer.generateHeaders(count);
            pending = first;
        }
    }

    public static ExcelReader open(File file, ExcelConfig config) throws IOException {
        // Opened read-only with no password; if the constructor throws, the workbook is closed
        // before the exception passes on.
        Workbook workbook = WorkbookFactory.create(file, null, true);
        try {
            return new ExcelReader(workbook, config);
        } catch (RuntimeException e) {
            workbook.close();
            throw e;
        }
    }

    @Override
    public ColumnType getColumnType(int column) {
        // Every existing column is reported as STRING, whatever its cells hold.
        return column >= 0 && column < columnNames.length ? ColumnType.STRING : ColumnType.UNKNOWN;
    }

    @Override
    public boolean next() {
        // The held-back first row is returned before the iterator is asked again.
        if (pending != null) {
            current = pending;
            pending = null;
            return true;
        }
        current = rows.hasNext() ? rows.next() : null;
        return current != null;
    }

    @Override
    public Object getValue(int column) {
        // next() must have returned true before this call; current is the row it set.
        Cell cell = current.getCell(column);
        if (cell == null) {
            return null;
        }
        // Formula cells are read by the type of their cached result, so no formula is evaluated
        // here.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                // Date-formatted cells become Date objects, and other numbers are formatted with
                // the cell's own format; 0.5 in a 0% cell gives "50%".
                return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : numbers.formatRawCellContents(
                        cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(), cell.getCellStyle().getDataFormatString());
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case BLANK:
                return null;
            default:
                return cell.getStringCellValue();
        }
    }

    @Override
    public Object getValue(String columnName) {
        int index = getColumnIndex(columnName);
        if (index == -1) {
            // The name lookup ignores case; an unknown name throws rather than returning null.
            throw new IllegalArgumentException("Column not found: " + columnName);
        }
        return getValue(index);
    }

    @Override
    public void close() throws IOException {
        workbook.close();
    }
}
