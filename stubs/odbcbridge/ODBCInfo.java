/*
 * Stand-in for the odbcbridge library: what a data source says about itself.
 */
package odbcbridge;

public class ODBCInfo {

    public String dbmsName;
}
