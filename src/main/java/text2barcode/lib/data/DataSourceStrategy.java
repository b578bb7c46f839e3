package text2barcode.lib.data;

/**
 * Three-level browsing: databases contain tables and tables contain columns. Each level is
 * addressed by the names returned from the level above.
 */
public interface DataSourceStrategy {

    //Obtiene la lista de bases de datos
    String[] listDatabases() throws Exception;

    //Obtiene la lista de tablas
    String[] listTables(String database) throws Exception;

    //Obtiene la lista de columnas
    String[] listColumns(String database, String table) throws Exception;

}
