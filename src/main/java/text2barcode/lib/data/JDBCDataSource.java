/*
 * Holds the settings of a JDBC connection and opens a new connection from them on each
 * getConnection() call; the caller owns each connection and must close it.
 */
package text2barcode.lib.data;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The settings of a JDBC connection: driver, URL, user and password.
 */
public class JDBCDataSource {

    private String driverClassName;
    private String url;
    private String username;
    private String password;
    private boolean readOnly;

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Connection getConnection() throws Exception {
        if (driverClassName != null) {
            // Loading the named class lets a driver that registers itself on loading be found by
            // DriverManager; when no class is named, only DriverManager's own discovery is used.
            Class.forName(driverClassName);
        }
        Connection connection = DriverManager.getConnection(url, username, password);
        // readOnly is false unless it has been set, and it is applied to every new connection.
        connection.setReadOnly(readOnly);
        return connection;
    }
}
