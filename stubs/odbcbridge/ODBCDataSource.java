/*
 * Stand-in for the odbcbridge library: an ODBC data source name (DSN) handed on to JDBC. The DSNs
 * are those configured in odbc.properties in the program's data folder, one per line as
 * NAME=jdbc-url; the user and password come from the data source.
 */
package odbcbridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import text2barcode.utils.FileManager;

public class ODBCDataSource {

    private String dsn;
    private String user;
    private String password;

    public ODBCDataSource() {
    }

    public ODBCDataSource(final String dsn, final String user, final String password) {
        this.dsn = dsn;
        this.user = user;
        this.password = password;
    }

    public void setDsn(final String dsn) {
        this.dsn = dsn;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /** The configured DSNs with their JDBC addresses. */
    public static Properties configured() throws IOException {
        final Properties dsns = new Properties();
        final File file = FileManager.file(FileManager.userDataDir, "odbc.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                dsns.load(in);
            }
        }
        return dsns;
    }

    public ODBCConnection getConnection() throws IOException, SQLException {
        final String url = configured().getProperty(dsn);
        if (url == null) {
            throw new SQLException("ODBC data source not configured: " + dsn);
        }
        return new ODBCConnection(DriverManager.getConnection(url, user, password));
    }
}
