/*
 * Wraps an Apache Commons CSV parser set up from a Builder with a file, charset, delimiter and
 * header option, and reads its records through a cursor. Call next() before any getter: it moves
 * to the following record and returns false at the end of input. After that the current record is
 * null, so the getters fail. close() releases the file.
 */
package text2barcode.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads a CSV file one record at a time. With the header option the first record gives the column
 * names; without it getColumnNames returns null.
 */
public class CsvReader implements AutoCloseable {

    private final CSVParser parser;
    private final Iterator<CSVRecord> records;
    private CSVRecord record;

    private CsvReader(Builder builder) throws IOException {
        CSVFormat.Builder format = CSVFormat.DEFAULT.builder().setDelimiter(builder.delimiter);
        if (builder.skipHeaderRecord) {
            // An empty setHeader() takes the names from the first record, and skipping that record
            // keeps it out of the data.
            format.setHeader().setSkipHeaderRecord(true);
        }
        // Charset.forName throws for an unknown charset name.
        parser = CSVParser.parse(builder.file, Charset.forName(builder.charset), format.build());
        records = parser.iterator();
    }

    public boolean next() {
        record = records.hasNext() ? records.next() : null;
        return record != null;
    }

    public int getValueCount() {
        return record.size();
    }

    public String getValue(int index) {
        // An index at or beyond the record's size throws.
        return record.get(index);
    }

    /**
     * The value of the named column, or null when there is no such column.
     */
    public String getValue(String column) {
        // Without a header no name is mapped, so every name gives null.
        return record.isMapped(column) ? record.get(column) : null;
    }

    public List<String> getColumnNames() {
        // Without a header the parser reports no names, which is returned here as null.
        return parser.getHeaderNames().isEmpty() ? null : parser.getHeaderNames();
    }

    @Override
    public void close() throws IOException {
        parser.close();
    }

    public static class Builder {
        final File file;
        final String charset;
        boolean skipHeaderRecord;
        String delimiter = ",";

        public Builder(File file, String charset) {
            this.file = file;
            this.charset = charset;
        }

        public Builder setSkipHeaderRecord(boolean skipHeaderRecord) {
            this.skipHeaderRecord = skipHeaderRecord;
            return this;
        }

        public Builder setDelimiter(String delimiter) {
            // A null or empty delimiter keeps the one already set, a comma by default.
            if (delimiter != null && !delimiter.isEmpty()) {
                this.delimiter = delimiter;
            }
            return this;
        }

        public CsvReader build() throws IOException {
            return new CsvReader(this);
        }
    }
}
