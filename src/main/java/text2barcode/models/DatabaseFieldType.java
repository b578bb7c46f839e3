/*
 * Names the kinds of value a field can hold and converts values between them. `fromObject` and
 * `fromColumnType` pick a kind from a Java value or a column type. `convertValuePreview` coerces a
 * stored preview to a kind, and `mergeValues` combines values when rows are accumulated.
 */
package text2barcode.models;

import java.math.BigDecimal;
import java.util.Date;

import juno.util.Convert;

import text2barcode.lib.data.ColumnType;

public enum DatabaseFieldType {
    BLOB, DATE, INTEGER, REAL, STRING, UNKNOWN;

    /**
     * Same set as `supportsMaxLength`: only text and number kinds take length limits.
     */
    public boolean supportsMinLength() {
        return this == STRING || this == INTEGER || this == REAL;
    }

    public boolean supportsMaxLength() {
        return this == STRING || this == INTEGER || this == REAL;
    }

    /**
     * Checks run in order and the first match wins. Types not listed, such as `Long` or `Short`,
     * give UNKNOWN.
     */
    public static DatabaseFieldType fromObject(Object value) {
        if (value == null)
            return UNKNOWN;

        else if (value instanceof Integer)
            return INTEGER;
        else if (value instanceof Float)
            return REAL;
        else if (value instanceof Double)
            return REAL;
        else if (value instanceof BigDecimal)
            return REAL;

        else if (value instanceof String)
            return STRING;

        else if (value instanceof Date)
            return DATE;
        else if (value instanceof java.sql.Date)
            return DATE;

        else if (value instanceof byte[])
            return BLOB;

        return UNKNOWN;
    }

    public static DatabaseFieldType fromColumnType(ColumnType type) {
        // A null `type` throws `NullPointerException` from the switch.
        switch (type) {
            case INTEGER: return INTEGER;
            case REAL: return REAL;
            case STRING: return STRING;
            case DATE: return DATE;
            case BLOB: return BLOB;
            default:
                return UNKNOWN;
        }
    }

    public static Object convertValuePreview(DatabaseFieldType type, Object value) {
        if (value == null)
            return null;

        try {
            switch (type) {
                case DATE:
                    // A number is read as epoch milliseconds; any other value is returned
                    // unchanged.
                    return value instanceof Number ? new java.sql.Date(((Number)value).longValue()) : value;

                case REAL:
                    return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString());

                case INTEGER:
                    // `intValue` cuts off the fraction, so 3.9 becomes 3.
                    return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString());

                case STRING:
                    return value.toString();

                default:
                    return value;
            }
        }
        catch (Exception e) {
            System.err.println("Error converting value: " + e.getMessage());
        }

        return value;
    }

    public static Object mergeValues(DatabaseFieldType type, Object existingValue, Object newValue) {
        // The first non-null value is kept as it stands; summing starts with the second value.
        if (existingValue == null)
            return newValue;

        switch (type) {
            case REAL:
                // Each side is converted through `Convert`, with 0 given as the fallback value,
                // before adding.
                return Convert.toDouble(existingValue, 0) +
                       Convert.toDouble(newValue, 0);

            case INTEGER:
                return Convert.toInt(existingValue, 0) +
                       Convert.toInt(newValue, 0);

            default:
                return newValue;
        }
    }
}
