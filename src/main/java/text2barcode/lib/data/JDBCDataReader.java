/*
 * Runs one query on a connection that it then owns, reads the column labels and mapped types up
 * front, and walks the rows with next() and getValue(). Column indexes are 0-based here and
 * shifted to JDBC's 1-based ones. If preparing or executing fails, the connection is closed before
 * the exception is rethrown.
 */
package text2barcode.lib.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The rows of a query, read through JDBC, with args bound to its "?" parameters in order. Closing
 * it closes the statement and the connection.
 */
public class JDBCDataReader extends ColumnNamesReader {

    private final Connection connection;
    private final PreparedStatement statement;
    private final ResultSet resultSet;
    private final ColumnType[] columnTypes;

    JDBCDataReader(Connection connection, String query, Object... args) throws SQLException {
        this.connection = connection;
        try {
            statement = connection.prepareStatement(query);
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args[0] binds the first ?.
                statement.setObject(i + 1, args[i]);
            }
            resultSet = statement.executeQuery();
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
        ResultSetMetaData meta = resultSet.getMetaData();
        columnNames = new String[meta.getColumnCount()];
        columnTypes = new ColumnType[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            // The label gives the column's alias (its AS name) where one is set, and that is what
            // getColumnIndex matches.
            columnNames[i] = meta.getColumnLabel(i + 1);
            columnTypes[i] = columnType(meta.getColumnType(i + 1));
        }
    }

    /**
     * Opens a new connection from the data source; the reader owns it and closes it in close().
     */
    public static JDBCDataReader query(JDBCDataSource dataSource, String query, Object... args) throws Exception {
        return new JDBCDataReader(dataSource.getConnection(), query, args);
    }

    public static JDBCDataReader query(Connection connection, String query, Object... args) throws SQLException {
        return new JDBCDataReader(connection, query, args);
    }

    /**
     * Maps java.sql.Types codes to ColumnType: BIGINT gives LONG and DECIMAL gives REAL, for
     * example, and any code not listed gives UNKNOWN.
     */
    static ColumnType columnType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return ColumnType.INTEGER;
            case Types.BIGINT:
                return ColumnType.LONG;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return ColumnType.REAL;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
                return ColumnType.STRING;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return ColumnType.DATE;
            case Types.BIT: case Types.BOOLEAN:
                return ColumnType.BOOLEAN;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return ColumnType.BLOB;
            default:
                return ColumnType.UNKNOWN;
        }
    }

    @Override
    public ColumnType getColumnType(int column) {
        return column >= 0 && column < columnTypes.length ? columnTypes[column] : ColumnType.UNKNOWN;
    }

    @Override
    public boolean next() throws SQLException {
        return resultSet.next();
    }

    @Override
    public Object getValue(int column) throws SQLException {
        // Column 0 here is JDBC column 1.
        return resultSet.getObject(column + 1);
    }

    @Override
    public Object getValue(String columnName) throws SQLException {
        // The name is resolved by the result set itself, not through columnNames.
        return resultSet.getObject(columnName);
    }

    @Override
    public void close() {
        try {
            // Closing the statement also closes its result set; failures are printed, not thrown.
            statement.close();
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
