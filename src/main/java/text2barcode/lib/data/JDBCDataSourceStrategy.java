/*
 * Lists the catalogs, the tables and views, and the columns that a JDBC connection's metadata
 * reports, as plain string arrays. Each list method gets a new connection from connect(), runs one
 * metadata query and closes both the result set and the connection before returning, so no
 * connection is held between calls. names() reads one named column from every row, in the order
 * the driver returns them; no rows give an empty array.
 */
package text2barcode.lib.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The databases, tables and columns of a JDBC connection, read from its metadata.
 */
public class JDBCDataSourceStrategy implements DataSourceStrategy {

    private final JDBCDataSource dataSource;

    public JDBCDataSourceStrategy(JDBCDataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected Connection connect() throws Exception {
        return dataSource.getConnection();
    }

    @Override
    public String[] listDatabases() throws Exception {
        try (Connection connection = connect(); ResultSet rs = connection.getMetaData().getCatalogs()) {
            return names(rs, "TABLE_CAT");
        }
    }

    @Override
    public String[] listTables(String database) throws Exception {
        // A null schema does not narrow the search and "%" matches every table name, while the
        // type array keeps only tables and views.
        try (Connection connection = connect();
             ResultSet rs = connection.getMetaData().getTables(database, null, "%", new String[]{"TABLE", "VIEW"})) {
            return names(rs, "TABLE_NAME");
        }
    }

    @Override
    public String[] listColumns(String database, String table) throws Exception {
        // The table argument is a JDBC name pattern, so "_" and "%" in it act as wildcards.
        try (Connection connection = connect();
             ResultSet rs = connection.getMetaData().getColumns(database, null, table, "%")) {
            return names(rs, "COLUMN_NAME");
        }
    }

    private static String[] names(ResultSet rs, String column) throws Exception {
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            names.add(rs.getString(column));
        }
        return names.toArray(new String[0]);
    }
}
