/*
 * Holds the options for reading a CSV data source. Defaults are a comma delimiter, skipping empty
 * lines, treating the first record as a header, and UTF-8 text. Every setter returns the same
 * instance, so calls can be chained.
 */
package text2barcode.datasource;

import java.nio.charset.Charset;

public class CsvConfig {
   private String  delimiter            = ",";
   private boolean ignoreEmptyLines     = true;
   private boolean withFirstRecordAsHeader = true;
   private Charset charset              = Charset.forName("UTF-8");

   public CsvConfig() {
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
     * Sets the same header flag that isWithFirstRecordAsHeader reads, so passing true makes the
     * first record the header.
     */
    public CsvConfig setSkipHeaderRecord(boolean withFirstRecordAsHeader) {
        this.withFirstRecordAsHeader = withFirstRecordAsHeader;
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
      return "CsvConfig{" + "delimiter=" + delimiter + ", ignoreEmptyLines=" + ignoreEmptyLines + ", withFirstRecordAsHeader=" + withFirstRecordAsHeader + ", charset=" + charset + '}';
   }
}
