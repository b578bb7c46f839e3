/*
 * Mutable CSV parsing settings read by CsvReader and CsvDataSourceStrategy: the field delimiter,
 * whether blank lines are skipped, whether the first record supplies column names, and the charset
 * used to decode bytes. Setters return this so calls can be chained.
 */
package text2barcode.lib.data;

import java.nio.charset.Charset;

public class CsvConfig {
    private String delimiter;
    private boolean ignoreEmptyLines;
    private boolean withFirstRecordAsHeader;
    private Charset charset;

    /**
     * Defaults are a comma delimiter, blank lines skipped, first record used as header, and UTF-8.
     */
    public CsvConfig() {
        this.delimiter = ",";
        this.ignoreEmptyLines = true;
        this.withFirstRecordAsHeader = true;
        this.charset = Charset.forName("UTF-8");
    }

    public String getDelimiter() {
        return delimiter;
    }

    public CsvConfig setDelimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines;
    }

    public CsvConfig setIgnoreEmptyLines(boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
        return this;
    }

    public boolean isWithFirstRecordAsHeader() {
        return withFirstRecordAsHeader;
    }

    /**
     * Sets the same flag that isWithFirstRecordAsHeader reads; true makes the first record the
     * column names instead of data.
     */
    public CsvConfig setSkipHeaderRecord(boolean skipHeaderRecord) {
        this.withFirstRecordAsHeader = skipHeaderRecord;
        return this;
    }

    public Charset getCharset() {
        return charset;
    }

    public CsvConfig setCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    @Override
    public String toString() {
        return "CsvConfig{" +
                "delimiter=" + delimiter +
                ", ignoreEmptyLines=" + ignoreEmptyLines +
                ", withFirstRecordAsHeader=" + withFirstRecordAsHeader +
                ", charset=" + charset +
                '}';
    }
}
