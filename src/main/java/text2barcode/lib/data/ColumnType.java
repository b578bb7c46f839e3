/*
 * Data types a reader reports per column; CsvReader returns UNKNOWN for out-of-range indexes.
 */
package text2barcode.lib.data;

public enum ColumnType {

    BLOB,
    DATE,
    INTEGER,
    LONG,
    REAL,
    STRING,
    BOOLEAN,

    UNKNOWN;
}
