/*
 * Describes how one result column becomes text in label code: `format` turns a raw value into a
 * string, and the two fill methods put that string in place of every `%name%` in the code.
 * `format` runs in a fixed order: null default, date or decimal formatting, padding up to a
 * minimum length, cutting to a maximum length, optional space removal, then prefix and suffix.
 * `createFieldsFromColumnNames` builds a list that lines up with a result's columns, so the fill
 * methods can pair `fields.get(col)` with `rowData.getValue(col)` by index. Jackson builds
 * instances through the annotated constructor, which also converts the stored preview to match the
 * field type.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import juno.util.Strings;

/**
 * `clone` is shallow; strings and enums are shared between copies, and so is the `valuePreview`
 * object.
 */
public class DatabaseField implements Cloneable {

    /**
     * Matched with case-sensitive `equals` by `findByName`, and wrapped in percent signs to form
     * the placeholder, so a field named "qty" fills "%qty%".
     */
    @JsonProperty public String name;
    @JsonProperty public DatabaseFieldType type;
    /**
     * Sample value for the field; the JSON constructor converts it to match `type`.
     */
    @JsonProperty public Object valuePreview;

    /**
     * Only the first character is used; with `numberOfDecimals` at 0 no decimal separator is
     * printed at all.
     */
    @JsonProperty public String decimalSeparator = ".";
    /**
     * Null or empty turns grouping off; otherwise its first character separates groups of three
     * digits.
     */
    @JsonProperty public String groupSeparator = ",";
    /**
     * Used as both the minimum and the maximum fraction digit count, so values are always printed
     * with exactly this many decimals, rounded by `DecimalFormat`'s default half-even rule.
     */
    @JsonProperty public int numberOfDecimals = 2;

    /**
     * `SimpleDateFormat` pattern; a pattern it rejects makes `format` output the text "Error Date
     * Format" instead of throwing.
     */
    @JsonProperty public String dateFormat = "yyyy-MM-dd";

    @JsonProperty public boolean minLengthEnabled;
    /**
     * Counted before prefix and suffix are added. A padding string of several characters is
     * repeated once per missing character, so the result can overshoot: value "12", padding "ab",
     * minLength 5 gives 3 copies, "ababab12".
     */
    @JsonProperty public int minLength = 8;
    @JsonProperty public TextDirection paddingDirection = TextDirection.LEFT;
    @JsonProperty public String paddingCharacter = "0";

    @JsonProperty public boolean maxLengthEnabled;
    /**
     * Applied after padding, so padding that goes past this length is cut again.
     */
    @JsonProperty public int maxLength = 10;
    /**
     * LEFT drops characters from the start and keeps the last `maxLength`; RIGHT keeps the first
     * `maxLength`.
     */
    @JsonProperty public TextDirection truncateDirection = TextDirection.RIGHT;

    /**
     * Removes every space, not only those at the ends, and runs after the length limits, so the
     * result may end up shorter than `minLength`.
     */
    @JsonProperty public boolean trimBeforeAffixes = false;
    /**
     * Returned as it stands for a null value, with no padding, truncation or affixes.
     */
    @JsonProperty public String defaultString = "NULL";
    @JsonProperty public String prefix = "";
    @JsonProperty public String suffix = "";

    /**
     * Keeps all field initializer defaults; `createFieldsFromColumnNames` uses it for columns with
     * no saved settings.
     */
    public DatabaseField(){}

    /**
     * Takes every property from the JSON, so the field initializer defaults are not used here;
     * only `dateFormat`, `defaultString`, `prefix` and `suffix` get explicit fallbacks. Jackson
     * passes 0 or false for missing primitive properties.
     */
    @JsonCreator
    public DatabaseField(@JsonProperty("name") String name,
                         @JsonProperty("type") DatabaseFieldType type,
                         @JsonProperty("valuePreview") Object valuePreview,
                         @JsonProperty("decimalSeparator") String decimalSeparator,
                         @JsonProperty("groupSeparator") String groupSeparator,
                         @JsonProperty("numberOfDecimals") int numberOfDecimals,
                         @JsonProperty("dateFormat") String dateFormat,
                         @JsonProperty("minLengthEnabled") boolean minLengthEnabled,
                         @JsonProperty("minLength") int minLength,
                         @JsonProperty("paddingDirection") TextDirection paddingDirection,
                         @JsonProperty("paddingCharacter") String paddingCharacter,
                         @JsonProperty("maxLengthEnabled") boolean maxLengthEnabled,
                         @JsonProperty("maxLength") int maxLength,
                         @JsonProperty("truncateDirection") TextDirection truncateDirection,
                         @JsonProperty("trimBeforeAffixes") boolean trimBeforeAffixes,
                         @JsonProperty("defaultString") String defaultString,
                         @JsonProperty("prefix") String prefix,
                         @JsonProperty("suffix") String suffix) {

        this.name = name;
        this.type = type;
        // Converts by `type`, so for example a DATE preview stored as a number of milliseconds
        // comes back as a date object.
        this.valuePreview = DatabaseFieldType.convertValuePreview(type, valuePreview);

        this.decimalSeparator = decimalSeparator;
        this.groupSeparator = groupSeparator;
        this.numberOfDecimals = numberOfDecimals;

        // Same default as the field initializer, so a field read from JSON with an empty pattern
        // formats like a new one.
        this.dateFormat = Strings.ifEmpty(dateFormat, "yyyy-MM-dd");

        this.minLengthEnabled = minLengthEnabled;
        this.minLength = minLength;
        this.paddingDirection = paddingDirection;
        this.paddingCharacter = paddingCharacter;

        this.maxLengthEnabled = maxLengthEnabled;
        this.maxLength = maxLength;
        this.truncateDirection = truncateDirection;

        this.trimBeforeAffixes = trimBeforeAffixes;
        this.defaultString = Strings.ifEmpty(defaultString, "NULL");
        this.prefix = Strings.ifEmpty(prefix, "");
        this.suffix = Strings.ifEmpty(suffix, "");
    }

    @Override public String toString() {
        return "DatabaseField{" +
                "name=" + name +
                ", type=" + type +
                ", valuePreview=" + valuePreview +
                ", decimalSeparator=" + decimalSeparator +
                ", groupSeparator=" + groupSeparator +
                ", numberOfDecimals=" + numberOfDecimals +
                ", dateFormat=" + dateFormat +
                ", minLengthEnabled=" + minLengthEnabled +
                ", minLength=" + minLength +
                ", paddingDirection=" + paddingDirection +
                ", paddingCharacter=" + paddingCharacter +
                ", maxLengthEnabled=" + maxLengthEnabled +
                ", maxLength=" + maxLength +
                ", truncateDirection=" + truncateDirection +
                ", trimBeforeAffixes=" + trimBeforeAffixes +
                ", defaultString=" + defaultString +
                ", prefix=" + prefix +
                ", suffix=" + suffix +
                '}';
    }

    @Override public DatabaseField clone() {
        try {
            DatabaseField cloned = (DatabaseField)super.clone();
            // Assigns the same reference that `super.clone` already copied; the preview object
            // stays shared between the original and the copy.
            cloned.valuePreview = this.valuePreview;
            return cloned;
        }
        catch (CloneNotSupportedException e) {
            // Not reached while the class implements `Cloneable`.
            throw new AssertionError("Cloning not supported", e);
        }
    }

    public enum TextDirection {
        LEFT, RIGHT
    }

    /**
     * Returns an empty string for a null or empty `str` or a count of zero or less; `repeat("0",
     * 3)` gives "000".
     */
    public static String repeat(String str, int repeat) {
        if (str == null || str.isEmpty() || repeat <= 0)
            return "";

        StringBuilder builder = new StringBuilder(str.length() * repeat);
        for (int i = 0; i < repeat; ++i)
            builder.append(str);

        return builder.toString();
    }

    public String format(Object value) {
        if (value == null)
            return defaultString;

        // Plain text is the result for every type, including a DATE value that is not a `Date` and
        // a REAL value that is not a `Number`; a REAL field holding the String "3.5" stays "3.5".
        String formattedValue = value.toString();

        // `java.sql.Date` extends `Date`, so SQL dates are formatted here too.
        if (type == DatabaseFieldType.DATE && (value instanceof Date)) {
            try {
                // The constructor throws `IllegalArgumentException` for a bad pattern. A new
                // formatter is built for each call, using the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                formattedValue = sdf.format(value);
            } catch (IllegalArgumentException e) {
                formattedValue = "Error Date Format";
            }
        }

        if (type == DatabaseFieldType.REAL && (value instanceof Number)) {
            // Starts from the default locale's pattern; the lines below replace grouping, the
            // separators and the fraction digits.
            DecimalFormat decimalFormat = new DecimalFormat();

            final boolean useGrouping = groupSeparator != null && !groupSeparator.isEmpty();
            final boolean useDecimal = decimalSeparator != null && !decimalSeparator.isEmpty();

            decimalFormat.setGroupingUsed(useGrouping);
            decimalFormat.setGroupingSize(3);
            decimalFormat.setDecimalSeparatorAlwaysShown(numberOfDecimals > 0);

            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
            // A space stands in for an empty separator. With decimals 2, group "," and no decimal
            // separator, 1234.5 prints "1,234 50"; `trimBeforeAffixes` would then make it
            // "1,23450".
            symbols.setDecimalSeparator(useDecimal ? decimalSeparator.charAt(0) : ' ');
            symbols.setGroupingSeparator(useGrouping ? groupSeparator.charAt(0) : ' ');
            decimalFormat.setDecimalFormatSymbols(symbols);

            // Example: 1234.567 with 2 decimals, "." and "," gives "1,234.57"; with 0 decimals it
            // gives "1,235".
            decimalFormat.setMinimumFractionDigits(numberOfDecimals);
            decimalFormat.setMaximumFractionDigits(numberOfDecimals);

            formattedValue = decimalFormat.format(value);
        }

        if (minLengthEnabled && paddingCharacter != null && !paddingCharacter.isEmpty()) {
            // Example: minLength 8, padding "0", LEFT and value "42" give 6 missing characters and
            // "00000042"; a value already 8 or more characters long is left as is.
            int paddingLength = minLength - formattedValue.length();
            if (paddingLength > 0) {
                String padding = repeat(paddingCharacter, paddingLength);
                if (paddingDirection == TextDirection.LEFT)
                    formattedValue = padding + formattedValue;
                else
                    formattedValue = formattedValue + padding;
            }
        }

        if (maxLengthEnabled && formattedValue.length() > maxLength) {
            // Example with maxLength 10: "1234567890AB" becomes "34567890AB" for LEFT and
            // "1234567890" for RIGHT.
            if (truncateDirection == TextDirection.LEFT)
                formattedValue = formattedValue.substring(formattedValue.length()-maxLength);
            else
                formattedValue = formattedValue.substring(0, maxLength);
        }

        if (trimBeforeAffixes)
            formattedValue = formattedValue.replace(" ", "");

        String result = formattedValue;

        // Affixes are added last, so they never count toward `minLength` or `maxLength`.
        if (prefix != null && !prefix.isEmpty())
            result = prefix + result;

        if (suffix != null && !suffix.isEmpty())
            result = result + suffix;

        return result;
    }

    /**
     * Linear search that returns the first field whose name equals `name`, or null. Every element
     * needs a non-null name, because `equals` is called on it.
     */
    public static DatabaseField findByName(List<DatabaseField> list, String name) {
        for (DatabaseField field : list)
            if (field.name.equals(name))
                return field;
        return null;
    }

    /**
     * Returns one field per column name, in column order, repeats included. A saved field with the
     * same name is cloned so edits to the result leave the saved list unchanged; other columns get
     * a STRING field with default settings.
     */
    public static List<DatabaseField> createFieldsFromColumnNames(
        List<DatabaseField> databaseFields, List<String> columnNames) {

        int size = columnNames.size();
        List<DatabaseField> r = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            String name = columnNames.get(i);
            DatabaseField matchingField = findByName(databaseFields, name);

            DatabaseField field;
            if (matchingField != null) {
                field = matchingField.clone();
            }
            else {
                field = new DatabaseField();
                field.name = name;
                field.type = DatabaseFieldType.STRING;
                field.valuePreview = null;
            }

            r.add(field);
        }

        return r;
    }

    /**
     * The field at index `col` formats the row value at the same index, so `fields` must follow
     * the column order of `rowData`. Fields are handled in list order, and a later field's
     * placeholder can match text put in by an earlier replacement.
     */
    public static String fillLabelCode(String code, List<DatabaseField> fields, RowData rowData) {
        StringBuilder result = new StringBuilder(code);
        for (int col = 0; col < fields.size(); ++col) {
            DatabaseField field = fields.get(col);
            final String placeholder = "%" + field.name + "%";
            final String replacement = field.format(rowData.getValue(col));
            int startIndex = 0;
            while ((startIndex = result.indexOf(placeholder, startIndex)) != -1) {
                result.replace(startIndex, startIndex+placeholder.length(), replacement);
                // The search resumes after the inserted text, so a replacement that contains its
                // own placeholder, such as "%x%" for field "x", is not expanded again and the loop
                // ends.
                startIndex += replacement.length();
            }
        }
        return result.toString();
    }

    public static String fillPalletLabelCode(String code, List<DatabaseField> fields, List<RowData> accumulateRows) {
        // Accumulate the values of all rows per field, summing numeric fields
        Map<String, Object> fieldValues = new LinkedHashMap<>();
        // A field that is null in every row keeps null, so it is filled with its default string
        for (DatabaseField field : fields)
            fieldValues.put(field.name, null);
        // With no rows, every map value stays null and each placeholder gets its field's
        // `defaultString`.
        for (RowData rowData : accumulateRows) {
            for (int col = 0; col < fields.size(); ++col) {
                DatabaseField field = fields.get(col);
                Object value = rowData.getValue(col);
                if (value != null) {
                    Object existingValue = fieldValues.get(field.name);
                    // INTEGER and REAL values are summed across rows; other types keep the last
                    // non-null value. INTEGER values 2, 3 and 5 give 10. Fields with the same name
                    // share one map entry, so their columns are merged together.
                    fieldValues.put(field.name, DatabaseFieldType.mergeValues(field.type, existingValue, value));
                }
            }
        }

        StringBuilder result = new StringBuilder(code);
        fieldValues.forEach((name, value) -> {
            final String placeholder = "%" + name + "%";
            // For duplicate names the first matching field's format settings are used.
            DatabaseField field = DatabaseField.findByName(fields, name);
            final String replacement = field == null ? "" : field.format(value);
            int startIndex = 0;
            while ((startIndex = result.indexOf(placeholder, startIndex)) != -1) {
                result.replace(startIndex, startIndex+placeholder.length(), replacement);
                startIndex += replacement.length();
            }
        });

        return result.toString();
    }

    /**
     * Prints "0001007", the same space removal that `trimBeforeAffixes` applies.
     */
    public static void main(String[] args) {
        System.out.println("00010 07".replace(" ", ""));
    }
}
