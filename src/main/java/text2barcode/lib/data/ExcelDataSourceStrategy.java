/*
 * Presents a directory of Excel workbooks through DataSourceStrategy: each .xlsx or .xls file is a
 * database and each sheet is a table. listTables and listColumns each open the workbook with
 * Apache POI's WorkbookFactory and close it before returning, so nothing is kept between calls.
 * Column names come from the sheet's first present row: either its formatted cell values, or, when
 * that row is data, names generated by AlphabetIndexer for its cell count.
 */
package text2barcode.lib.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelDataSourceStrategy implements DataSourceStrategy {

    private final File directory;
    private final ExcelConfig config;

    public ExcelDataSourceStrategy(File directory, ExcelConfig config) {
        this.directory = directory;
        this.config = config;
    }

    public ExcelDataSourceStrategy(String directory, ExcelConfig config) {
        this(new File(directory), config);
    }

    public ExcelDataSourceStrategy(File directory) {
        this(directory, new ExcelConfig());
    }

    public ExcelDataSourceStrategy(String directory) {
        this(new File(directory), new ExcelConfig());
    }

    @Override
    public String[] listDatabases() {
        // The extension match is case-insensitive; a missing or unreadable directory makes
        // File.list return null, which becomes an empty array.
        String[] files = directory.list((dir, name) -> name.toLowerCase().endsWith(".xlsx") || name.toLowerCase().endsWith(".xls"));
        return files != null ? files : new String[0];
    }

    @Override
    public String[] listTables(String database) throws IOException {
        // database is a file name relative to directory, as listDatabases returns it.
        File excelFile = new File(directory, database);
        if (!excelFile.exists()) {
            throw new IOException("Database not found: " + database);
        }

        try (Workbook workbook = WorkbookFactory.create(excelFile)) {
            int numberOfSheets = workbook.getNumberOfSheets();
            String[] sheetNames = new String[numberOfSheets];

            // Names are collected in the workbook's sheet index order.
            for (int i = 0; i < numberOfSheets; i++) {
                sheetNames[i] = workbook.getSheetName(i);
            }

            return sheetNames;
        }
    }

    @Override
    public String[] listColumns(String database, String table) throws IOException {
        File excelFile = new File(directory, database);
        if (!excelFile.exists()) {
            throw new IOException("Database not found: " + database);
        }

        try (Workbook workbook = WorkbookFactory.create(excelFile)) {
            Sheet sheet = workbook.getSheet(table);
            if (sheet == null) {
                throw new IllegalArgumentException("Sheet not found: " + table);
            }

            Row headerRow = null;
            if (!config.isWithFirstRecordAsHeader()) {
                // getFirstRowNum gives the first row present in the sheet, which need not be row
                // 0.
                headerRow = sheet.getRow(sheet.getFirstRowNum());
                // getLastCellNum is one past the last cell index, so gaps count: cells only in A
                // and C give 3 columns.
                int maxColumns = headerRow != null ? (int) headerRow.getLastCellNum() : 0;
                return AlphabetIndexer.generateHeaders(maxColumns);
            }

            headerRow = sheet.getRow(sheet.getFirstRowNum());
            // A missing first row, or one with no cells (getLastCellNum below zero), means no
            // columns.
            if (headerRow == null || headerRow.getLastCellNum() < 0) {
                return new String[0];
            }

            int maxColumns = headerRow.getLastCellNum();
            List<String> columns = new ArrayList<>(maxColumns);

            for (int i = 0; i < maxColumns; i++) {
                // CREATE_NULL_AS_BLANK hands the formatter a blank cell for each gap instead of
                // null; if it formats as empty text, the third cell is named Column3.
                Cell cell = headerRow.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                String value = config.getCellValueFormatter().format(cell);
                columns.add(value.isEmpty() ? "Column" + (i + 1) : value);
            }

            return columns.toArray(new String[0]);
        }
    }

    /**
     * Prints every workbook, sheet and column name found in a sample directory, indenting one tab
     * per level.
     */
    public static void main(String[] args) throws IOException {

        final String directory = "C:\\Users\\demo\\Documents\\GitHub\\Text2Barcode\\Text2BarcodeDesktopLD\\samples\\Sample Client\\Sample Store\\v2";

        ExcelConfig config = new ExcelConfig().setWithFirstRecordAsHeader(true);
        ExcelDataSourceStrategy dataSource = new ExcelDataSourceStrategy(directory, config);

        String[] databaseNames = dataSource.listDatabases();
        for (String databaseName : databaseNames) {

            System.out.println("database:" + databaseName);

            String[] tables = dataSource.listTables(databaseName);
            for (String table : tables) {

                System.out.println("\ttable:" + table);

                String[] columns = dataSource.listColumns(databaseName, table);
                for (String column : columns) {
                    System.out.println("\t\tcolumn:" + column);
                }
            }
        }
    }


}
