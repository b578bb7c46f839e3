/*
 * Holds the settings for one label data source (driver type, host, port, credentials, file path,
 * query, CSV and Excel options and the known fields) and turns them into the right reader or
 * metadata query. Jackson maps the public fields, and user, password, databaseName, filePath and
 * query pass through encrypting serializers. Each public call branches on type: ODBC, CSV and
 * EXCEL go to their own strategies, and every other type goes through a JDBC URL built by
 * buildJdbcUrl. New data source and config objects are built on every call, so field changes apply
 * to the next call without any reset. detectSubtypeFromODBC fills subtype, which getRealType then
 * reports, and setDatabaseFields rebuilds databaseFields from a reader's columns.
 */
package text2barcode.app.labels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import odbcbridge.ODBCConnection;
import odbcbridge.ODBCDataSource;
import odbcbridge.ODBCInfo;

import text2barcode.db.JsonEncryptedDeserializer;
import text2barcode.db.JsonEncryptedSerializer;
import text2barcode.lib.data.ColumnType;
import text2barcode.lib.data.CsvConfig;
import text2barcode.lib.data.CsvDataSourceStrategy;
import text2barcode.lib.data.CsvReader;
import text2barcode.lib.data.DataReaderStrategy;
import text2barcode.lib.data.ExcelConfig;
import text2barcode.lib.data.ExcelDataSourceStrategy;
import text2barcode.lib.data.ExcelReader;
import text2barcode.lib.data.JDBCDataReader;
import text2barcode.lib.data.JDBCDataSource;
import text2barcode.lib.data.JDBCDataSourceStrategy;
import text2barcode.lib.data.ODBCDataReader;
import text2barcode.lib.data.ODBCDataSourceStrategy;
import text2barcode.models.DatabaseField;
import text2barcode.models.DatabaseFieldType;
import text2barcode.models.DatabaseQueryBuilder;
import text2barcode.models.DatabaseType;
import text2barcode.utils.Log;

public class DatabaseConfig {

	@JsonProperty
	public DatabaseType type; // Driver principal
	@JsonProperty
	public DatabaseType subtype; // Subtipo real si es ODBC (SQLSERVER, MYSQL, etc.)
	@JsonProperty
	public String host;
	@JsonProperty
	public int port;
	@JsonProperty
	@JsonSerialize(using = JsonEncryptedSerializer.class)
	@JsonDeserialize(using = JsonEncryptedDeserializer.class)
	public String user;
	@JsonProperty
	@JsonSerialize(using = JsonEncryptedSerializer.class)
	@JsonDeserialize(using = JsonEncryptedDeserializer.class)
	public String password;
	@JsonProperty
	@JsonSerialize(using = JsonEncryptedSerializer.class)
	@JsonDeserialize(using = JsonEncryptedDeserializer.class)
	public String databaseName;
	@JsonProperty
	@JsonSerialize(using = JsonEncryptedSerializer.class)
	@JsonDeserialize(using = JsonEncryptedDeserializer.class)
	public String filePath;
	@JsonProperty
	@JsonSerialize(using = JsonEncryptedSerializer.class)
	@JsonDeserialize(using = JsonEncryptedDeserializer.class)
	public String query;
	@JsonProperty
	public String csvDelimiter = ",";
	@JsonProperty
	public boolean includeHeaderRow = true;
	@JsonProperty
	public Charset csvCharset = Charset.forName("UTF-8");
	@JsonProperty
	public String excelSheetName = null;
	@JsonProperty
	public List<DatabaseField> databaseFields = new ArrayList<>();

	private String buildJdbcUrl(String databaseName) {
		if (databaseName == null) {
			databaseName = "";
		}
		switch (type) {
		case SQLITE: {
			return "jdbc:sqlite:" + filePath;
		}
		case SQLSERVER: {
			return String.format("jdbc:sqlserver://%s:%d;databaseName=%s", host, port, databaseName);
		}
		case ORACLE: {
			return String.format("jdbc:oracle:thin:@%s:%d:%s", host, port, databaseName);
		}
		case FIREBIRD: {
			// Backslashes are swapped for forward slashes so a Windows path fits after the port,
			// e.g. "C:\data\x.fdb" becomes "C:/data/x.fdb".
			String firebirdPath = filePath.replace("\\", "/");
			return String.format("jdbc:firebirdsql://%s:%d/%s", host, port, firebirdPath);
		}
		case POSTGRESQL: {
			// Text parameters are typed by the server, so "price = ?" takes the value "3".
			return String.format("jdbc:postgresql://%s:%d/%s?stringtype=unspecified", host, port, databaseName);
		}
		case MARIADB:
		case MYSQL: {
			return String.format("jdbc:%s://%s:%d/%s", type.name().toLowerCase(), host, port, databaseName);
		}
		default:
			throw new RuntimeException("Driver '" + type + "' not found");
		}
	}

	/**
	 * The db argument, not the databaseName field, goes into the URL, and the source is read-only.
	 * Credentials are set only when the type requires authentication and only for non-null values.
	 */
	private JDBCDataSource buildJdbcDataSource(String db) {
		JDBCDataSource dsConfig = new JDBCDataSource();
		dsConfig.setDriverClassName(type.jdbcDriverClassName);
		dsConfig.setUrl(buildJdbcUrl(db));
		dsConfig.setReadOnly(true);
		if (type.requiresAuthentication()) {
			if (user != null) {
				dsConfig.setUsername(user);
			}
			if (password != null) {
				dsConfig.setPassword(password);
			}
		}
		return dsConfig;
	}

	/**
	 * The argument is used as the DSN, and user and password are passed as they are, even when
	 * null.
	 */
	private ODBCDataSource buildOdbcDataSource(String dsn) {
		ODBCDataSource dataSource = new ODBCDataSource();
		dataSource.setDsn(dsn);
		dataSource.setUser(user);
		dataSource.setPassword(password);
		return dataSource;
	}

	private CsvConfig buildCsvConfig() {
		// includeHeaderRow decides whether the first CSV record is skipped as a header.
		return new CsvConfig().setDelimiter(csvDelimiter).setCharset(csvCharset).setSkipHeaderRecord(includeHeaderRow);
	}

	private ExcelConfig buildExcelConfig() {
		// A null excelSheetName is passed through unchanged to ExcelConfig.
		return new ExcelConfig().setSelectedSheet(excelSheetName).setWithFirstRecordAsHeader(includeHeaderRow);
	}

	/*
	 * Detecta automáticamente el DBMS real detrás de un DSN ODBC.
	 */

	public void detectSubtypeFromODBC(String dsn, String usr, String psw) throws Exception {
		// Connects with the given credentials rather than the stored fields, and
		// try-with-resources closes the connection. A missing DBMS name sets subtype to NONE. A
		// connection failure is logged and rethrown, with subtype left as it was.
		ODBCDataSource source = new ODBCDataSource(dsn, usr, psw);
		Log.d("DatabaseConfig.detectSubtypeFromODBC:" + dsn);
		try (ODBCConnection connection = source.getConnection()) {
			ODBCInfo info = connection.getDatabaseInfo();
			if (info != null && info.dbmsName != null) {
				this.subtype = DatabaseType.fromDbmsName(info.dbmsName);
				Log.d("Detectado subtype ODBC: " + this.subtype + " ← " + info.dbmsName);
			} else {
				this.subtype = DatabaseType.NONE;
				Log.d("No se pudo detectar subtype desde ODBCInfo");
			}
		} catch (Exception e) {
			Log.e("Error detectando subtype desde ODBC", e);
			throw e;
		}
	}

	public DatabaseType getRealType() {
		// subtype counts only for ODBC and only when set and not NONE: ODBC with subtype NONE
		// returns ODBC, and MYSQL with any subtype returns MYSQL.
		if (type == DatabaseType.ODBC && subtype != null && subtype != DatabaseType.NONE) {
			return subtype;
		}
		return type;
	}

	/**
	 * CSV and Excel strategies are rooted at the parent directory of filePath. JDBC builds its URL
	 * with a null database, so the path ends at the server.
	 */
	public String[] listDatabases() throws Exception {
		if (type == DatabaseType.ODBC) {
			return new ODBCDataSourceStrategy().listDatabases();
		} else if (type == DatabaseType.CSV) {
			File csvFile = new File(filePath);
			return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listDatabases();
		} else if (type == DatabaseType.EXCEL) {

			File excelFile = new File(filePath);
			return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig()).listDatabases();
		}
		JDBCDataSource ds = buildJdbcDataSource(null);
		return new JDBCDataSourceStrategy(ds).listDatabases();
	}

	/**
	 * The argument both builds the source (the DSN for ODBC, the URL database for JDBC) and names
	 * the database to inspect.
	 */
	public String[] listTables(String databaseName) throws Exception {
		if (type == DatabaseType.ODBC) {
			return new ODBCDataSourceStrategy(buildOdbcDataSource(databaseName)).listTables(databaseName);
		} else if (type == DatabaseType.CSV) {
			File csvFile = new File(filePath);
			return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listTables(databaseName);
		} else if (type == DatabaseType.EXCEL) {
			File excelFile = new File(filePath);
			return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig()).listTables(databaseName);
		}
		JDBCDataSource ds = buildJdbcDataSource(databaseName);
		return new JDBCDataSourceStrategy(ds).listTables(databaseName);
	}

	public String[] listColumns(String databaseName, String table) throws Exception {
		if (type == DatabaseType.ODBC) {
			return new ODBCDataSourceStrategy(buildOdbcDataSource(databaseName)).listColumns(databaseName, table);
		} else if (type == DatabaseType.CSV) {
			File csvFile = new File(filePath);
			return new CsvDataSourceStrategy(csvFile.getParentFile(), buildCsvConfig()).listColumns(databaseName, table);
		} else if (type == DatabaseType.EXCEL) {
			File excelFile = new File(filePath);
			return new ExcelDataSourceStrategy(excelFile.getParentFile(), buildExcelConfig())
					.listColumns(databaseName, table);
		}

		JDBCDataSource ds = buildJdbcDataSource(databaseName);
		return new JDBCDataSourceStrategy(ds).listColumns(databaseName, table);
	}

	/**
	 * CSV and Excel open the file at filePath and ignore query and args, so the query check below
	 * applies only to ODBC and JDBC. Unlike listTables, ODBC here uses the databaseName field as
	 * the DSN.
	 */
	public DataReaderStrategy createDataReader(String query, Object... args) throws Exception {
		Log.d("DatabaseConfig.createDataReader:");
		if (type == DatabaseType.CSV) {
			File csvFile = new File(filePath);
			return CsvReader.open(csvFile, buildCsvConfig());
		} else if (type == DatabaseType.EXCEL) {
			File excelFile = new File(filePath);
			return ExcelReader.open(excelFile, buildExcelConfig());
		}
		// A rejected query throws before any connection is opened.
		if (!DatabaseQueryBuilder.isSafeReadOnlyQuery(query)) {
			throw new IllegalArgumentException(
					"La consulta contiene instrucciones no permitidas. Solo se permiten consultas SELECT simples.");
		}
		if (type == DatabaseType.ODBC) {
			return ODBCDataReader.query(buildOdbcDataSource(databaseName), query, args);
		}
		JDBCDataSource ds = buildJdbcDataSource(databaseName);
		return JDBCDataReader.query(ds, query, args);
	}

	/**
	 * A null or empty query skips preparation and is passed on with no arguments.
	 */
	public DataReaderStrategy prepareDataReader(String query) throws Exception {
		if (Strings.isNotEmpty(query)) {
			List<Object> args = new ArrayList<>();
			// Arguments are evaluated left to right, so prepareQuery runs before args.toArray()
			// and any values it adds to args become the parameter array.
			return createDataReader(DatabaseQueryBuilder.prepareQuery(query, args), args.toArray());
		}
		return createDataReader(query);
	}

	/**
	 * Builds one field per reader column, in column order. The type comes from the column type,
	 * and the preview is the value the reader returns now.
	 */
	public void setDatabaseFields(DataReaderStrategy dataReader) throws Exception {
		List<DatabaseField> list = new ArrayList<>();
		for (int i = 0; i < dataReader.getColumnCount(); i++) {
			String columnName = dataReader.getColumnName(i);
			ColumnType columnType = dataReader.getColumnType(i);
			Object value = dataReader.getValue(i);
			Class<?> classValue = (value == null) ? null : value.getClass();
			// Reuse the existing field with the same name so its settings are kept
			DatabaseField field = DatabaseField.findByName(databaseFields, columnName);
			if (field == null) {
				field = new DatabaseField();
			}
			field.name = columnName;
			field.type = DatabaseFieldType.fromColumnType(columnType);
			field.valuePreview = value;
			list.add(field);
			Log.d("Campo agregado: " + "name:" + columnName + "\ttype: " + field.type + "\tclass: " + classValue);
		}
		// The old list is replaced, not merged, so fields whose names no longer appear among the
		// columns are dropped.
		this.databaseFields = list;
	}

	@Override
	public String toString() {
		// csvDelimiter, csvCharset, includeHeaderRow and excelSheetName are not included.
		return "DatabaseConfig{" + "type=" + type + ", subtype=" + subtype + ", host=" + host + ", port=" + port
				+ ", user=" + user + ", password=" + password + ", databaseName=" + databaseName + ", filePath="
				+ filePath + ", query=" + query + ", databaseFields=" + databaseFields + '}';
	}

	// TEST CASES
	public static void main(String[] args) throws Exception {
		// Sets databaseName, but listDatabases ignores it and connects with a null database.
		// listTables then reconnects once for each name returned.
		DatabaseConfig config = new DatabaseConfig();
		config.type = DatabaseType.POSTGRESQL;
		config.host = "localhost";
		config.port = 5432;
		config.user = "postgres";
		config.password = "YOUR_PASSWORD";
		config.databaseName = "sampledb";
		String[] databaseNames = config.listDatabases();
		for (String databaseName : databaseNames) {
			System.out.println("database:" + databaseName);
			String[] tables = config.listTables(databaseName);
			for (String table : tables) {
				System.out.println("\ttable:" + table);
			}
		}
	}
}
