/*
 * Fills a printer object's driver, port and manufacturer from the Windows registry. fillAttributes
 * first looks under the local machine's print spooler key for the printer. Only when no driver is
 * found there does it treat the printer as a per-user connection and follow its GUID into the
 * client-side rendering provider's server subtree. Each read goes through readRegString, which
 * prints the stack trace of any Exception and returns null.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import java.util.Locale;

public final class WinUtils {

    private WinUtils() {
    }

    public static String readRegString(int hkey, String key, String valueName) {
        try {
            return WinRegJna.readString(hkey, key, valueName);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return null;
        }
    }

    public static boolean isWindows() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
        return os.contains("win");
    }

    public static void fillAttributes(DriverPrinter driverPrinter) {
        String printer = driverPrinter.printerId;
        String key = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\" + printer;
        String driver = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Printer Driver");
        String port = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Port");
        String manufacturer = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key + "\\PnPData", "Manufacturer");
        // A null driver means the local key gave no entry; manufacturer keeps its first result
        // because this branch never rereads it.
        if (driver == null) {
            key = "Printers\\Connections\\" + printer;
            String guid = readRegString(WinRegJna.HKEY_CURRENT_USER, key, "GuidPrinter");
            if (guid != null) {
                // Pulls the server part out of a connection name, so ",,srv01,Label" gives
                // "srv01"; a name without this shape passes through unchanged.
                String serverName = printer.replaceAll(",,(.+),.+", "$1");
                key = "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Providers\\Client Side Rendering Print Provider\\Servers\\" + serverName
                        + "\\Printers\\" + guid;
                driver = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Printer Driver");
                port = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key + "\\DsSpooler", "portName");
            }
        }
        driverPrinter.setPrinterDriver(driver);
        driverPrinter.setPrinterConnection(port);
        driverPrinter.setPrinterManufacturer(manufacturer);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(readRegString(WinRegJna.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\BIXOLON SRP-F310\\PnPData", "Manufacturer"));
    }
}
