/*
 * Streams CSV rows one at a time through DataReaderStrategy. The constructor reads the first
 * record up front to fix the column names, either taken from that record or generated by
 * AlphabetIndexer while the record is kept as pending data. next() first hands out that pending
 * record, then advances the parser's iterator, and getValue reads whichever row next() last
 * selected. The open factories wrap a file or stream in a Reader with the configured charset;
 * close() closes the parser.
 */
package text2barcode.lib.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;
import juno.util.Strings;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import text2barcode.utils.Log;

public class CsvReader implements DataReaderStrategy {

    /**
     * Exposed publicly; advancing this iterator from outside skips rows that next() never returns.
     */
    public final CSVParser csvParser;
    public final Iterator<CSVRecord> iterator;

    private final String[] columnNames;
    /**
     * Row read by getValue; null before the first next() when a header was consumed or the source
     * is empty.
     */
    private CSVRecord currentRow;

    /**
     * False only while the first data record, read in the constructor, has not yet been returned
     * by next().
     */
    private boolean firstRowConsumed = false;

    public CsvReader(Reader reader, CsvConfig config) throws IOException {
        Log.d("CsvReader.open: " + config);

        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(config.getDelimiter())
                .setIgnoreEmptyLines(config.isIgnoreEmptyLines())
                .build();

        csvParser = format.parse(reader);
        iterator = csvParser.iterator();

        if (iterator.hasNext()) {
            CSVRecord firstRow = iterator.next();

            if (config.isWithFirstRecordAsHeader()) {
                columnNames = new String[firstRow.size()];
                for (int i = 0; i < firstRow.size(); i++) {
                    columnNames[i] = firstRow.get(i);
                }
                // The header is not data, so the first next() must pull a fresh record from the
                // iterator.
                currentRow = null; // No incluir encabezados en los valores
                firstRowConsumed = true;
            } else {
                currentRow = firstRow;
                // The first record is data: it stays in currentRow and the false flag makes next()
                // return it without advancing.
                columnNames = AlphabetIndexer.generateHeaders(firstRow.size());
                firstRowConsumed = false;
            }
        } else {
            // An empty source gives zero columns, and next() returns false at once.
            columnNames = new String[0];
            currentRow = null;
            firstRowConsumed = true;
        }
    }

    /**
     * An IOException from opening or parsing closes the stream before rethrowing; on success the
     * returned reader owns it.
     */
    public static CsvReader open(File csvFile, CsvConfig config) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(csvFile);
            return open(inputStream, config);
        } catch (IOException e) {
            IOUtils.closeQuietly(inputStream);
            throw e;
        }
    }

    public static CsvReader open(String csvFile, CsvConfig config) throws IOException {
        return open(new File(csvFile), config);
    }

    /**
     * On an exception, both the reader and the stream are closed quietly before rethrowing.
     * Otherwise the CsvReader takes ownership of them.
     */
    public static CsvReader open(InputStream inputStream, CsvConfig config) throws IOException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputStream, config.getCharset());
            return new CsvReader(reader, config);
        } catch (IOException | RuntimeException e) {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStream);
            throw e;
        }
    }

    public static CsvReader open(String csvFile) throws IOException {
        return open(new File(csvFile), new CsvConfig());
    }

    @Override
    public void close() throws IOException {
        // Closing the commons-csv parser also closes the Reader it was built on.
        IOUtils.closeQuietly(csvParser);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            // Exact, case-sensitive match; with duplicate header names the first occurrence wins.
            // A null columnName throws NullPointerException.
            if (columnName.equals(columnNames[i])) {
                return i;
            }
        }
        return -1; // Devuelve -1 si no se encuentra el nombre de la columna
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return columnNames[columnIndex];
    }

    @Override
    public ColumnType getColumnType(int column) {
        if (column >= 0 && column < columnNames.length) {
            // Every CSV value is text, so any valid index reports STRING.
            return ColumnType.STRING;
        }
        return ColumnType.UNKNOWN;
    }

    @Override
    public boolean next() {
        // Trace without header: the constructor keeps row A with the flag false; the first next()
        // returns true on A and sets the flag; the second next() reads B from the iterator.
        if (!firstRowConsumed && currentRow != null) {
            firstRowConsumed = true;
            return true;
        }
        if (iterator.hasNext()) {
            currentRow = iterator.next();
            return true;
        }
        return false;
    }

    @Override
    public Object getValue(int index) {
        checkValuesNotNull();
        // Rows can be shorter than the header, so an index past this row's size makes
        // CSVRecord.get throw.
        return currentRow.get(index);
    }

    @Override
    public Object getValue(String columnName) {
        int index = getColumnIndex(columnName);
        // Unknown names throw IllegalArgumentException rather than returning null.
        if (index == -1) {
            throw new IllegalArgumentException("Column not found: " + columnName);
        }
        return currentRow.get(index);
    }


    private void checkValuesNotNull() {
        if (currentRow == null) {
            throw new NullPointerException("Values cannot be null");
        }
    }

    /**
     * Prints a sample file: the headers, then each column's type, then every row, with empty
     * values shown as ___.
     */
    public static void main(String[] args) throws Exception {

        final String file = "C:\\Users\\demo\\Documents\\GitHub\\Text2Barcode\\Text2BarcodeDesktopLD\\samples\\Ejemplos CSV\\5 Registros.csv";

        CsvConfig config = new CsvConfig().setSkipHeaderRecord(true);
        try (DataReaderStrategy dataReader = CsvReader.open(file, config)) {

            String[] headers = dataReader.getColumnNames();
            System.out.println(Strings.join(headers, " | "));

            for (int i = 0; i < dataReader.getColumnCount(); i++) {
                if (i > 0) System.out.print(" | ");
                System.out.print(dataReader.getColumnType(i));
            }
            System.out.println();

            while (dataReader.next()) {

                List<String> row = new ArrayList<>();
                for (int i = 0; i < headers.length; i++) {

                    String val = Convert.toString(dataReader.getValue(i));
                    row.add(!val.isEmpty() ? val : "___");
                }

                System.out.println(Strings.join(row, " | "));
            }
        }

    }
}
