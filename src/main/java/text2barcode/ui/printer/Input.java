/*
 * Finds @INPUT('type','name') tokens in print content, turns each into an Input keyed by its name,
 * and puts user-entered values back into the content. query collects distinct inputs in order of
 * first appearance. replaceInputsInContent shows a form for them and replaces each token's exact
 * matched text with that input's value, and processAndReplaceInputValuesInContent chains the two.
 * insertInputsIntoData separately splices extra command text into ZPL labels, into TSPL print
 * commands, or onto the end of other content.
 */
package text2barcode.ui.printer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.ui.UI;
import text2barcode.utils.Log;

/*
 * This class represents inputs that can be defined within printing contents to generate
 * dynamic printings. Each input has a type, a name and a group.
 */
public final class Input {
    /**
     * The first quoted argument becomes the type and the second the name; the lazy second part
     * stops at the first closing quote and parenthesis.
     */
    private static final Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.)+?'\\)");
    public final Type type;
    public final String name;
    /**
     * Holds the full matched token text, used as the exact search string when values are
     * substituted.
     */
    public final String group;
    private OnValueHandler onValueHandler;
    /**
     * Starts empty, so a token whose value is never set is replaced by nothing.
     */
    public String value = "";

    public static interface OnValueHandler<V> {
        public V getValue() throws Exception;

        public void setValue(V value) throws Exception;

        public String getFormattedValue() throws Exception;
    }

    public enum Type {
        NONE,
        TEXT,
        MULTILINE,
        NUMBER,
        PHONE,
        DATE,
        TIME,
        LABEL;

        /**
         * Case-insensitive; an unknown type name yields NONE rather than an exception.
         */
        public static Type of(String typeString) {
            try {
                return Type.valueOf(typeString.toUpperCase());
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }

    public Input(Type type, String name, String group) {
        this.type = type;
        this.name = name;
        this.group = group;
    }

    public OnValueHandler getOnValueHandler() {
        return onValueHandler;
    }

    public void setOnValueHandler(OnValueHandler onValueHandler) {
        this.onValueHandler = onValueHandler;
    }

    @Override
    public String toString() {
        return "Input{type=" + type + ", name=" + name + '}';
    }

    /**
     * Equality and hashing use only the name, so two tokens with the same name but different types
     * count as one input.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Input input = (Input) o;
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    /**
     * The LinkedHashSet keeps the first token seen for each name, in order of appearance. If one
     * input fails to build, its stack trace is printed and that match is skipped.
     */
    public static List<Input> query(String q) {
        Set<Input> inputSet = new LinkedHashSet<>();
        Matcher match = PATTERN.matcher(q);

        while (match.find()) {
            try {
                inputSet.add(of(match.group()));
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return new ArrayList<>(inputSet);
    }

    public static Input of(String group) {
        String query = Strings.subStr(group, "@INPUT(", ")");
        String[] params = query.split(",");
        String type = Strings.subStr(params[0], "'", "'");
        String name = Strings.subStr(params[1], "'", "'");

        return new Input(Type.of(type), name, group);
    }

    /**
     * An empty list returns the content untouched without showing the form, and cancelling the
     * form throws before any replacement. String.replace swaps every occurrence of a group's text,
     * so identical tokens all get the value. A same-name token with different text was dropped by
     * query, so it stays in place.
     */
    public static String replaceInputsInContent(String content, List<Input> list) throws RuntimeException {
        if (!list.isEmpty()) {
            DynamicForm dialog = new DynamicForm(list);
            boolean active = dialog.showDialog();

            if (!active) {
                throw new RuntimeException("Operation canceled");
            }

            for (Input in : list) {
                Log.d("Input.replaceInputsInContent:"
                        + "\n\ttype:" + in.type
                        + "\n\tname:" + in.name
                        + "\n\tgroup:" + in.group
                        + "\n\tvalue:" + in.value);
                content = content.replace(in.group, in.value);
            }
        }

        return content;
    }

    public static String processAndReplaceInputValuesInContent(String content) throws RuntimeException {
        List<Input> list = query(content);

        return replaceInputsInContent(content, list);
    }

    public static String insertInputsIntoData(String content, String additionalInputs) {
        if (Strings.isEmpty(additionalInputs)) {
            return content;
        }

        Log.d("Input.insertInputsIntoData: {\n" + additionalInputs + "\n}");

        // ZPL: each non-blank piece between ^XZ terminators is written back followed by ^XZ and a
        // newline. The extra text goes just before that terminator only in pieces containing ^FD
        // or ^GF.
        if (content.contains("^XA") && content.contains("^XZ")) {
            StringBuilder newZpl = new StringBuilder();
            List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", false);

            for (String zplSegment : zplSegments) {
                if (Strings.isBlank(zplSegment)) {
                    continue;
                }

                newZpl.append(zplSegment);

                if (zplSegment.contains("^FD") || zplSegment.contains("^GF")) {
                    newZpl.append(additionalInputs);
                }

                newZpl.append("^XZ\n");
            }

            return newZpl.toString();
        } else if (content.contains("SIZE") && content.contains("PRINT")) {
            StringBuilder newTspl = new StringBuilder();

            // TSPL: the extra text goes in front of each PRINT 1,1 command, and quoteReplacement
            // keeps any $ or backslash in it literal. PRINT commands with other counts are left
            // unchanged.
            Pattern pattern = Pattern.compile("\\b(PRINT\\s+1,\\s*1)\\b");
            Matcher matcher = pattern.matcher(content);

            while (matcher.find()) {
                String group = matcher.group();
                matcher.appendReplacement(newTspl, Matcher.quoteReplacement(additionalInputs + group));
            }
            matcher.appendTail(newTspl);

            return newTspl.toString();
        }

        // Any other content gets the extra text appended on a new line.
        return content + "\n" + additionalInputs;
    }

    /**
     * Manual check that opens the dynamic form for a sample label and prints the content before
     * and after substitution.
     */
    public static void main(String[] args) {
        UI.init();

        String content = ""
                + "^XA \n"
                + "^CI28 \n"
                + "\n"
                + "@INPUT('label','Este es un formulario dinámico')\n"
                + "^CFA,30 \n"
                + "^FO10,0^FD@INPUT('text','Enter Text')^FS \n"
                + "\n"
                + "^CFA,30 \n"
                + "^FO10,30^FD@INPUT('number','Enter Number')^FS \n"
                + "\n"
                + "^CFA,30 \n"
                + "^FO10,60^FD@INPUT('date','Enter Date')^FS \n"
                + "\n"
                + "^CFA,30 \n"
                + "^FO10,90^FD@INPUT('time','Enter Time')^FS \n"
                + "\n"
                + "^CFA,30 \n"
                + "^FO10,120^FDCel: @INPUT('phone','Enter Phone')^FS \n"
                + "\n"
                + "^CFA,30 \n"
                + "^FO10,150^FB200,3,1,L,0^FD@INPUT('multiline','Enter Text Multiline')^FS \n"
                + "\n"
                + "^XZ";

        System.out.println(content);
        content = processAndReplaceInputValuesInContent(content);
        System.out.println("=============================================");
        System.out.println(content);
    }
}
