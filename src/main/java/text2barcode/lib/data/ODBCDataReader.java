package text2barcode.lib.data;

import odbcbridge.ODBCDataSource;

/**
 * The rows of a query on an ODBC data source.
 */
public final class ODBCDataReader {

    private ODBCDataReader() {
    }

    public static DataReaderStrategy query(ODBCDataSource dataSource, String query, Object... args) throws Exception {
        return JDBCDataReader.query(dataSource.getConnection().connection, query, args);
    }
}
