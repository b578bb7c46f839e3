/*
 * Stand-in for the odbcbridge library: an open connection to an ODBC data source, on JDBC.
 */
package odbcbridge;

import java.sql.Connection;
import java.sql.SQLException;

public class ODBCConnection implements AutoCloseable {

    public final Connection connection;

    ODBCConnection(final Connection connection) {
        this.connection = connection;
    }

    public ODBCInfo getDatabaseInfo() throws SQLException {
        final ODBCInfo info = new ODBCInfo();
        info.dbmsName = connection.getMetaData().getDatabaseProductName();
        return info;
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
