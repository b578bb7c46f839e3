/*
 * Lists each data source kind with its JDBC driver class name and its default host, port and user.
 * Null values and port 0 mean there is no such default. The predicate methods tell which
 * connection settings apply to a kind: a file path, a host URL, a DSN or credentials.
 * `fromDbmsName` maps a DBMS product name string to a kind.
 */
package text2barcode.models;

public enum DatabaseType {
    FIREBIRD("org.firebirdsql.jdbc.FBDriver",             "localhost", 3050, "sysdba"),
    MARIADB("org.mariadb.jdbc.Driver",                    "localhost", 3306, "root"),
    MYSQL("com.mysql.jdbc.Driver",                        "localhost", 3306, "root"),
    ORACLE("oracle.jdbc.driver.OracleDriver",             "localhost", 1521, "root"),
    ODBC("sun.jdbc.odbc.JdbcOdbcDriver",                  "localhost",    0, null),
    POSTGRESQL("org.postgresql.Driver",                   "localhost", 5432, "postgres"),
    /**
     * The default host carries an instance name after a single backslash; the doubled backslash is
     * only Java string escaping.
     */
    SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", "localhost\\SQLEXPRESS", 1433, "sa"),
    SQLITE("org.sqlite.JDBC",                             null, 0, null),
    CSV(null,                                             null, 0, null),
    EXCEL(null,                                           null, 0, null),
    NONE(null,                                            null, 0, null);

    public final String jdbcDriverClassName, defaultHostname, defaultUsername;
    public final int defaultPortNumber;

    DatabaseType(String jdbcDriverClassName, String defaultHostname, int defaultPortNumber, String defaultUsername) {
        this.jdbcDriverClassName = jdbcDriverClassName;
        this.defaultHostname = defaultHostname;
        this.defaultPortNumber = defaultPortNumber;
        this.defaultUsername = defaultUsername;
    }

    /**
     * ODBC is left out even though it has a driver class name; `usesDSN` covers it instead.
     */
    public boolean isJdbc() {
        return this == MYSQL || this == POSTGRESQL || this == MARIADB || this == ORACLE ||
               this == SQLSERVER || this == FIREBIRD || this == SQLITE;
    }

    public boolean usesDSN() {
        return this == ODBC;
    }

    public boolean isEmbedded() {
        return this == SQLITE || this == CSV || this == EXCEL;
    }

    public boolean isFileTableSource() {
        return this == CSV || this == EXCEL;
    }

    public boolean requiresFilePath() {
        // FIREBIRD is in both this set and `requiresNetworkConnection`, so a caller may need both
        // a path and a host for it.
        return this == SQLITE || this == FIREBIRD || this == CSV || this == EXCEL;
    }

    public boolean requiresNetworkConnection() {
        return this == MYSQL || this == POSTGRESQL || this == SQLSERVER ||
               this == MARIADB || this == ORACLE || this == FIREBIRD;
    }

    public boolean requiresAuthentication() {
        return this == MYSQL || this == POSTGRESQL || this == SQLSERVER ||
               this == MARIADB || this == ORACLE || this == FIREBIRD || this == ODBC;
    }

    /**
     * True for MYSQL, MARIADB, ORACLE, POSTGRESQL and SQLSERVER. FIREBIRD and SQLITE are excluded
     * by `requiresFilePath`, ODBC by `usesDSN`, and CSV, EXCEL and NONE by their null driver.
     */
    public boolean usesJdbcHostUrl() {
        return jdbcDriverClassName != null && !requiresFilePath() && !usesDSN();
    }

    /**
     * Matching is a case-insensitive substring test in fixed order, and the first hit wins. A name
     * containing both "mysql" and "mariadb" gives MYSQL. A null name or one with no match gives
     * NONE.
     */
    public static DatabaseType fromDbmsName(String dbmsName) {
        if (dbmsName == null) return DatabaseType.NONE;

        dbmsName = dbmsName.toLowerCase();

        if (dbmsName.contains("postgresql")) return DatabaseType.POSTGRESQL;
        if (dbmsName.contains("mysql")) return DatabaseType.MYSQL;
        if (dbmsName.contains("mariadb")) return DatabaseType.MARIADB;
        if (dbmsName.contains("oracle")) return DatabaseType.ORACLE;
        if (dbmsName.contains("sql server") || dbmsName.contains("microsoft")) return DatabaseType.SQLSERVER;
        if (dbmsName.contains("firebird")) return DatabaseType.FIREBIRD;
        if (dbmsName.contains("sqlite")) return DatabaseType.SQLITE;

        return DatabaseType.NONE;
    }
}
