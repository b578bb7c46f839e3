/*
 * Holds the options for reading a spreadsheet data source: whether the first row is a header,
 * which sheet to read, and the formatter applied to cell values. Setters return this so calls can
 * be chained.
 */
package text2barcode.datasource;

import text2barcode.lib.data.ExcelReader;

public class ExcelConfig {
   private boolean withFirstRecordAsHeader = true;
   /**
    * Starts as null, meaning no sheet name has been set.
    */
   private String selectedSheet = null;
   /**
    * Each config gets its own formatter instance unless another one is set.
    */
   private ExcelReader.CellValueFormatter cellValueFormatter = new ExcelReader.CellValueFormatter();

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
   public ExcelConfig setCellValueFormatter(ExcelReader.CellValueFormatter cellValueFormatter) {
      this.cellValueFormatter = cellValueFormatter;
      return this;
   }

   @Override
   public String toString() {
      return "ExcelConfig{" + "withFirstRecordAsHeader=" + withFirstRecordAsHeader + ", selectedSheet=" + selectedSheet + ", cellValueFormatter=" + cellValueFormatter + '}';
   }
}
