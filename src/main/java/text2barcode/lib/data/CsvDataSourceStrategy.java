/*
 * Presents a directory of CSV files through DataSourceStrategy: each .csv file is a database, and
 * each database has one table named after the file without its extension. listColumns reopens and
 * parses the file on every call with the CsvConfig settings, reading only the first record. Column
 * names come from that record, or are generated by AlphabetIndexer from its field count when the
 * first record is data.
 */
package text2barcode.lib.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CsvDataSourceStrategy implements DataSourceStrategy {

    private final File directory;
    private final CsvConfig config;

    public CsvDataSourceStrategy(File directory, CsvConfig config) {
        this.directory = directory;
        this.config = config;
    }

    public CsvDataSourceStrategy(String directory, CsvConfig config) {
        this(new File(directory), config);
    }

    public CsvDataSourceStrategy(File directory) {
        this(directory, new CsvConfig());
    }

    public CsvDataSourceStrategy(String directory) {
        this(new File(directory), new CsvConfig());
    }

    @Override
    public String[] listDatabases() {
        // The lowercased match also accepts .CSV or .Csv. File.list returns null when the
        // directory is missing or unreadable, so that case becomes an empty array.
        String[] files = directory.list((dir, name) -> name.toLowerCase().endsWith(".csv"));
        return files != null ? files : new String[0];
    }

    @Override
    public String[] listTables(String database) {
        // The table argument is not used by listColumns, which reads the database file directly.
        return new String[]{removeExtension(database)};
    }

    @Override
    public String[] listColumns(String database, String table) throws IOException {
        // database must be a file name relative to directory, extension included, as listDatabases
        // returns it.
        File csvFile = new File(directory, database);
        if (!csvFile.exists()) {
            throw new FileNotFoundException("CSV file not found: " + csvFile.getAbsolutePath());
        }

        // Try-with-resources closes both the parser and the reader, even when parsing the first
        // record fails.
        try (Reader reader = new InputStreamReader(new FileInputStream(csvFile), config.getCharset());
             CSVParser parser = CSVFormat.DEFAULT.builder()
                .setDelimiter(config.getDelimiter())
                .setIgnoreEmptyLines(config.isIgnoreEmptyLines())
                .build()
                .parse(reader)) {

            Iterator<CSVRecord> iterator = parser.iterator();

            if (iterator.hasNext()) {
                CSVRecord firstRow = iterator.next();
                if (config.isWithFirstRecordAsHeader()) {

                    List<String> headers = new ArrayList<>(firstRow.size());
                    for (String value : firstRow) {
                        // Blank header cells get a positional name: for the header "id,,name",
                        // headers already holds one entry at the second cell, so it becomes
                        // Column2.
                        headers.add(value.isEmpty() ? "Column" + (headers.size() + 1) : value);
                    }
                    return headers.toArray(new String[0]);

                } else {
                    return AlphabetIndexer.generateHeaders(firstRow.size());
                }
            }
        }

        // An empty file, or one holding only skipped blank lines, yields no columns.
        return new String[0];
    }

    private String removeExtension(String filename) {
        // lastIndexOf strips only the last extension: "a.b.csv" becomes "a.b"; a name with no dot
        // is returned unchanged.
        int dotIndex = filename.lastIndexOf('.');
        return (dotIndex == -1) ? filename : filename.substring(0, dotIndex);
    }


    /**
     * Prints every file, table and column found in a sample directory, indenting one tab per
     * level.
     */
    public static void main(String[] args) throws IOException {

        final String directory = "C:\\Users\\demo\\Documents\\GitHub\\Text2Barcode\\Text2BarcodeDesktopLD\\samples\\Ejemplos CSV\\";

        CsvConfig config = new CsvConfig().setSkipHeaderRecord(true);
        CsvDataSourceStrategy dataSource = new CsvDataSourceStrategy(directory, config);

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
