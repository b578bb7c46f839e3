/*
 * Works on SQL text for the database kinds in `DatabaseType`. `buildSelect` writes a SELECT with
 * dialect-specific identifier quoting and row limits. `isSafeReadOnlyQuery` checks a hand-written
 * query against a text-based read-only rule. `prepareQuery` chains the parameter steps in order:
 * it collects the `:name` parameters, asks the user for their values, then swaps each occurrence
 * for a JDBC `?` while appending values to `args` in the same order.
 */
package text2barcode.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import text2barcode.ui.printer.DynamicForm;
import text2barcode.ui.printer.Input;

public class DatabaseQueryBuilder
{
    /**
     * A parameter name starts with a letter or underscore, so "WHERE id = :id" yields "id", while
     * a digit-led sequence such as "10:30" is not a parameter.
     */
    private static final Pattern NAMED_PARAMETER = Pattern.compile(":([a-zA-Z_][a-zA-Z0-9_]*)");

    /**
     * Only the table and column names are quoted; the where, group, having and order texts are
     * inserted verbatim. Example: SQLSERVER, table "t", columns {"a","b"} and limit 5 give "SELECT
     * TOP 5 \n\t[a],\n\t[b]\nFROM [t]".
     */
    public static String buildSelect(DatabaseType type,
                                     String tableName,
                                     String[] tableColumns,
                                     String whereClause,
                                     String whereArgs,
                                     String groupBy,
                                     String having,
                                     String orderBy,
                                     Integer limit) {
        StringBuilder query = new StringBuilder();
        final String quotedTable = quoteIdentifier(type, tableName);

        String columns = "*";
        if (tableColumns != null && tableColumns.length != 0) {
            columns = Arrays.stream(tableColumns)
                            .map(col -> quoteIdentifier(type, col))
                            .collect(Collectors.joining(",\n\t", "\n\t", ""));
        }

        // SQLSERVER and FIREBIRD put the row limit right after SELECT; every other kind gets a
        // trailing LIMIT clause.
        if (type == DatabaseType.SQLSERVER && limit != null)
            query.append("SELECT TOP ").append(limit).append(" ").append(columns);
        else if (type == DatabaseType.FIREBIRD && limit != null)
            query.append("SELECT FIRST ").append(limit).append(" ").append(columns);
        else
            query.append("SELECT ").append(columns);

        query.append("\nFROM ").append(quotedTable);

        if (whereClause != null && !whereClause.trim().isEmpty()) {
            query.append("\nWHERE ").append(whereClause);
            // `whereArgs` is appended only when a where clause exists, after a single space.
            if (whereArgs != null && !whereArgs.trim().isEmpty())
                query.append(" ").append(whereArgs);
        }

        if (groupBy != null && !groupBy.trim().isEmpty())
            query.append("\nGROUP BY ").append(groupBy);

        if (having != null && !having.trim().isEmpty())
            query.append("\nHAVING ").append(having);

        if (orderBy != null && !orderBy.trim().isEmpty())
            query.append("\nORDER BY ").append(orderBy);

        if (type != DatabaseType.SQLSERVER && type != DatabaseType.FIREBIRD && limit != null)
            query.append("\nLIMIT ").append(limit);

        return query.toString();
    }

    /**
     * ODBC, CSV, EXCEL and NONE fall to the default and return the name unquoted.
     */
    private static String quoteIdentifier(DatabaseType type, String identifier) {
        if (identifier == null) return null;
        switch (type) {
            case MYSQL:
            case MARIADB:
                return "`" + identifier + "`";
            case POSTGRESQL:
            case ORACLE:
            case SQLITE:
            case FIREBIRD:
                return "\"" + identifier + "\"";
            case SQLSERVER:
                return "[" + identifier + "]";
            default:
                return identifier;
        }
    }

    /**
     * Works only on the query text. It removes comments, lowercases, requires a leading "select",
     * rejects a second statement and rejects whole-word keywords wherever they occur, including
     * inside quoted strings. "select created_at from t" passes, because `\b` does not match
     * between "create" and "d".
     */
    public static boolean isSafeReadOnlyQuery(String query) {
        if (query == null) return false;

        query = query.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)--.*?$", "").trim().toLowerCase();

        if (!query.startsWith("select"))
            return false;

        // A second statement after a semicolon
        if (query.replaceAll(";\\s*$", "").contains(";"))
            return false;

        String[] forbiddenKeywords = {
            "insert", "update", "delete", "drop", "alter",
            "create", "merge", "truncate", "grant", "revoke",
            "into", "call", "exec", "execute"
        };

        for (String keyword : forbiddenKeywords)
            if (query.matches("(?s).*\\b" + keyword + "\\b.*"))
                return false;

        return true;
    }

    /**
     * The linked set keeps each name once, in order of first appearance, so the dialog asks for a
     * repeated parameter only once.
     */
    public static Set<String> extractNamedParameters(String query) {
        Set<String> params = new LinkedHashSet<>();
        Matcher matcher = NAMED_PARAMETER.matcher(query);
        while (matcher.find())
            params.add(matcher.group(1));
        return params;
    }

    /**
     * Puts a JDBC parameter "?" in place of each whole ":name" and adds its value to args, in the
     * order of the query.
     */
    public static String substituteParameters(String query, Map<String, String> values, List<Object> args) {
        Matcher matcher = NAMED_PARAMETER.matcher(query);
        StringBuilder sb = new StringBuilder();
        // Every occurrence adds an argument, repeats included, so ":a OR :a" adds two. A name
        // missing from `values` adds null. The "?" replacement has no `$` or backslash, so
        // `appendReplacement` inserts it literally.
        while (matcher.find()) {
            args.add(values.get(matcher.group(1)));
            matcher.appendReplacement(sb, "?");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Builds one text input per parameter, and after the dialog is confirmed reads each input's
     * name and value into an insertion-ordered map. If the dialog returns false, it throws
     * `RuntimeException` instead of returning an empty map.
     */
    public static Map<String, String> promptForParameters(Set<String> params) {
        List<Input> inputs = new ArrayList<>();
        for (String param : params)
            inputs.add(new Input(Input.Type.TEXT, param, ":" + param));
        if (!new DynamicForm(inputs).showDialog())
            throw new RuntimeException("Operation canceled");
        Map<String, String> values = new LinkedHashMap<>();
        for (Input input : inputs)
            values.put(input.name, input.value);
        return values;
    }

    /**
     * Values are appended to the caller's `args` without clearing it first. A query with no
     * parameters is returned unchanged and no dialog is shown.
     */
    public static String prepareQuery(String query, List<Object> args) throws Exception {
        Set<String> params = extractNamedParameters(query);
        if (!params.isEmpty()) {
            Map<String, String> values = promptForParameters(params);
            query = substituteParameters(query, values, args);
        }
        return query;
    }
}
