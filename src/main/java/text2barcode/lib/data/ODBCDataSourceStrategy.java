/*
 * Adapts the JDBC listing to ODBC: the databases are the names of the configured ODBC data
 * sources, sorted, and the tables and columns come from the inherited JDBC queries run on this
 * source's connection.
 */
package text2barcode.lib.data;

import java.sql.Connection;

import odbcbridge.ODBCDataSource;

/**
 * The configured ODBC data sources, and the tables and columns of one, through its JDBC connection.
 */
public class ODBCDataSourceStrategy extends JDBCDataSourceStrategy {

    private final ODBCDataSource dataSource;

    public ODBCDataSourceStrategy(ODBCDataSource dataSource) {
        // The parent's JDBC source stays null; connect() is overridden so the parent's queries
        // never use it.
        super(null);
        this.dataSource = dataSource;
    }

    public ODBCDataSourceStrategy() {
        // With a null source only listDatabases works; the other methods fail in connect().
        this(null);
    }

    @Override
    protected Connection connect() throws Exception {
        return dataSource.getConnection().connection;
    }

    @Override
    public String[] listDatabases() throws Exception {
        return ODBCDataSource.configured().stringPropertyNames().stream().sorted().toArray(String[]::new);
    }

    @Override
    public String[] listTables(String database) throws Exception {
        // The database argument is ignored, and a null catalog does not narrow the search.
        return super.listTables(null);
    }

    @Override
    public String[] listColumns(String database, String table) throws Exception {
        return super.listColumns(null, table);
    }
}
