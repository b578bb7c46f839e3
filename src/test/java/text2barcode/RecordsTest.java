/*
 * Reads records from CSV, Excel and two database servers through DatabaseConfig, checks that
 * queries are limited to single SELECT statements with bound parameters, fills a pallet code from
 * summed rows, and prints rows from PrintRecordsDialog to a local TCP listener. The rows helper
 * turns any reader into text lines for comparison. server drops and re-creates the items table on
 * each call, so every database check starts from the same two rows. The ODBC check writes
 * odbc.properties into the text2barcode.home folder.
 */
package text2barcode;

import com.dalvitro.sdk.printer.NetPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.app.labels.DatabaseConfig;
import text2barcode.app.labels.PrintRecordsDialog;
import text2barcode.app.labels.TextLabelFormat;
import text2barcode.components.MainFrame;
import text2barcode.config.DemoConfig;
import text2barcode.lib.data.DataReaderStrategy;
import text2barcode.models.DatabaseField;
import text2barcode.models.DatabaseFieldType;
import text2barcode.models.DatabaseQueryBuilder;
import text2barcode.models.DatabaseType;
import text2barcode.models.RowData;
import text2barcode.printer.PrintJobService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Records read from CSV, Excel, MariaDB and PostgreSQL through DatabaseConfig, and printed by
 * PrintRecordsDialog. The databases are the local ones that .ci/run prepares (database, user and
 * password "t2b").
 */
class RecordsTest {

    @TempDir
    Path dir;

    /**
     * Gives the column names, joined by commas and lowercased, as the first line, then the first
     * two columns of each row; the reader is closed even when reading fails. For the CSV below
     * this gives name,price, then Apple,3 and Pear,4.
     */
    static List<String> rows(DatabaseConfig config, String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (DataReaderStrategy reader = config.prepareDataReader(query)) {
            // Lowercased so the header compares equal whatever case a source reports names in.
            rows.add(String.join(",", reader.getColumnNames()).toLowerCase());
            while (reader.next()) {
                rows.add(reader.getString(0) + "," + reader.getString(1));
            }
        }
        return rows;
    }

    /**
     * A file source needs only its type and path; the query passed with it is empty.
     */
    static DatabaseConfig fileConfig(DatabaseType type, File file) {
        DatabaseConfig config = new DatabaseConfig();
        config.type = type;
        config.filePath = file.getPath();
        return config;
    }

    @Test
    void csvAndExcelRows() throws Exception {
        File csv = dir.resolve("items.csv").toFile();
        Files.writeString(csv.toPath(), "name,price\nApple,3\nPear,4\n");
        assertEquals(List.of("name,price", "Apple,3", "Pear,4"), rows(fileConfig(DatabaseType.CSV, csv), ""));

        File xlsx = dir.resolve("items.xlsx").toFile();
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            Sheet sheet = book.createSheet("Items");
            // Prices become numeric cells; the header and the names become text cells.
            Object[][] cells = {{"name", "price"}, {"Apple", 3.5}, {"Pear", 7.0}};
            for (int r = 0; r < cells.length; r++) {
                Row row = sheet.createRow(r);
                row.createCell(0).setCellValue(String.valueOf(cells[r][0]));
                if (cells[r][1] instanceof Double) {
                    row.createCell(1).setCellValue((Double) cells[r][1]);
                } else {
                    row.createCell(1).setCellValue(String.valueOf(cells[r][1]));
                }
            }
            book.write(out);
        }
        // A whole number is given as the cell shows it, not as 7.0.
        assertEquals(List.of("name,price", "Apple,3.5", "Pear,7"), rows(fileConfig(DatabaseType.EXCEL, xlsx), ""));
    }

    static DatabaseConfig server(DatabaseType type, int port) throws Exception {
        DatabaseConfig config = new DatabaseConfig();
        config.type = type;
        config.host = "localhost";
        config.port = port;
        config.user = "t2b";
        config.password = "t2b";
        config.databaseName = "t2b";
        // The lowercased type name gives the JDBC scheme, mariadb or postgresql.
        String url = "jdbc:" + type.name().toLowerCase() + "://localhost:" + port + "/t2b";
        try (Connection c = DriverManager.getConnection(url, "t2b", "t2b")) {
            // Dropped and re-created on each call, so a second call resets the table to the same
            // two rows.
            c.createStatement().execute("DROP TABLE IF EXISTS items");
            c.createStatement().execute("CREATE TABLE items (name VARCHAR(20), price INT)");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO items VALUES (?, ?)")) {
                for (Object[] row : new Object[][]{{"Apple", 3}, {"Pear", 4}}) {
                    insert.setString(1, (String) row[0]);
                    insert.setInt(2, (Integer) row[1]);
                    insert.executeUpdate();
                }
            }
        }
        return config;
    }

    @Test
    void mariaDbAndPostgreSqlRows() throws Exception {
        String query = "SELECT name, price FROM items ORDER BY name";
        List<String> expected = List.of("name,price", "Apple,3", "Pear,4");
        assertEquals(expected, rows(server(DatabaseType.MARIADB, 3306), query));
        DatabaseConfig postgres = server(DatabaseType.POSTGRESQL, 5432);
        assertEquals(expected, rows(postgres, query));
        // Only the items table is expected in the t2b database.
        assertEquals(List.of("items"), List.of(postgres.listTables("t2b")));
        // Parameter values are bound, not written into the SQL, and each name is replaced whole.
        for (DatabaseConfig config : List.of(server(DatabaseType.MARIADB, 3306), postgres)) {
            List<Object> args = new ArrayList<>();
            // With whole-name replacement, :price does not match the start of :price_name. The
            // quoted value is bound as a plain string, matches no name, and only Apple, at price
            // 3, is returned.
            String sql = DatabaseQueryBuilder.substituteParameters("SELECT name, price FROM items WHERE price = :price OR name = :price_name",
                    Map.of("price", "3", "price_name", "x' OR 'a'='a"), args);
            // args holds the values in the order substituteParameters filled them, and they are
            // passed as the statement's parameters.
            try (DataReaderStrategy reader = config.createDataReader(sql, args.toArray())) {
                assertTrue(reader.next());
                assertEquals("Apple", reader.getString(0));
                assertFalse(reader.next());
            }
        }

        // An ODBC data source named in odbc.properties opens its JDBC address.
        Files.writeString(Path.of(System.getProperty("text2barcode.home"), "odbc.properties"),
                "shop=jdbc:mariadb://localhost:3306/t2b\n");
        // Building a MariaDB config also resets the table; after the switch to ODBC, databaseName
        // is the data source name looked up in odbc.properties.
        DatabaseConfig odbc = server(DatabaseType.MARIADB, 3306);
        odbc.type = DatabaseType.ODBC;
        odbc.databaseName = "shop";
        assertEquals(expected, rows(odbc, query));
        // listDatabases gives the data source names from that file.
        assertEquals(List.of("shop"), List.of(odbc.listDatabases()));
    }

    @Test
    void emptyQueryAndWrongConnectionAreRefused() throws Exception {
        DatabaseConfig config = server(DatabaseType.MARIADB, 3306);
        // Refused before any query runs: empty text, a statement other than SELECT, a second
        // statement after a semicolon, and a SELECT that writes into a variable.
        assertThrows(IllegalArgumentException.class, () -> config.prepareDataReader(""));
        assertThrows(IllegalArgumentException.class, () -> config.prepareDataReader("DELETE FROM items"));
        assertThrows(IllegalArgumentException.class, () -> config.prepareDataReader("SELECT * FROM items; DO SLEEP(0)"));
        assertThrows(IllegalArgumentException.class, () -> config.prepareDataReader("SELECT name INTO @n FROM items LIMIT 1"));
        config.password = "wrong";
        // Wrong credentials fail when the reader connects; only some exception is required.
        assertThrows(Exception.class, () -> config.prepareDataReader("SELECT * FROM items"));
    }

    @Test
    void palletLabelSumsTheRowsAndFillsEmptyFields() {
        DatabaseField qty = new DatabaseField();
        qty.name = "qty";
        qty.type = DatabaseFieldType.INTEGER;
        DatabaseField lot = new DatabaseField();
        lot.name = "lot";
        lot.type = DatabaseFieldType.STRING;
        List<RowData> rows = List.of(new RowData(new Object[]{2, null}, 1), new RowData(new Object[]{3, null}, 1));
        // qty, an integer field, is summed over the rows, 2 + 3 = 5, and the empty lot is written
        // as NULL.
        assertEquals("5/NULL", DatabaseField.fillPalletLabelCode("%qty%/%lot%", List.of(qty, lot), rows));
    }

    @Test
    void printRecordsDialogPrintsTheRowsWithTheFormat() throws Exception {
        File csv = dir.resolve("items.csv").toFile();
        Files.writeString(csv.toPath(), "name,price\nApple,3\nPear,4\n");
        TextLabelFormat format = new TextLabelFormat("shelf", "shelf", "^XA^FD%name%:%price%^FS^XZ");
        format.databaseConfig = fileConfig(DatabaseType.CSV, csv);
        // Reset so the free-version print limit cannot stop this print.
        DemoConfig.get().count = 0;
        try (ServerSocket listener = new ServerSocket(0)) {
            PrintRecordsDialog dialog = new PrintRecordsDialog(MainFrame.getInstance(), false);
            // showDialog runs on the event thread; the empty invokeAndWait that follows returns
            // only after the events queued before it have run.
            javax.swing.SwingUtilities.invokeAndWait(() -> dialog.showDialog(null, format));
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
            // Sorted by name downwards, the first row shown is Pear: 0 copies for it leaves Apple.
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                javax.swing.JTable table = find(dialog, javax.swing.JTable.class);
                // Toggling twice makes the sort on column 1 ascending, then descending.
                table.getRowSorter().toggleSortOrder(1);
                table.getRowSorter().toggleSortOrder(1);
                table.setRowSelectionInterval(0, 0);
                // The first combo box found sets 0 copies for the selected row.
                find(dialog, javax.swing.JComboBox.class).setSelectedItem("0");
            });
            PrintJobService executor = new PrintJobService();
            // One network printer, pointing at the listener.
            executor.printers.add(new NetPrinter("localhost", listener.getLocalPort()));
            StringBuilder received = new StringBuilder();
            // Accepts a single connection and keeps everything sent on it.
            Thread reader = new Thread(() -> {
                for (int i = 0; i < 1; i++) {
                    try (Socket s = listener.accept(); InputStream in = s.getInputStream()) {
                        received.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            reader.start();
            dialog.print(executor, format.code, format.charset, "", 0, TextLabelFormat.PalletIntervalMode.BY_ITEMS);
            // Waits up to 10 seconds for that connection to be read to its end.
            reader.join(10000);
            dialog.dispose();
            // Only Apple is printed, as Pear was given 0 copies.
            assertTrue(received.toString().contains("^FDApple:3^FS") && !received.toString().contains("^FDPear:4^FS"), received.toString());
        }
    }

    /**
     * Depth-first search of the component tree that returns the first component of the type, in
     * container order, or null.
     */
    static <T> T find(java.awt.Container parent, Class<T> type) {
        for (java.awt.Component c : parent.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof java.awt.Container ? find((java.awt.Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
