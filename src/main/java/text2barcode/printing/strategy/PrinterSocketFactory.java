/*
 * Converts between printer sockets and plain key/value descriptions of them, and builds sockets
 * for each connection kind. getInfoMap and toJsonFromSocket turn a socket into data keyed by a
 * "connection" value. createFromMap, createByUid and createFromTemplate go the other way,
 * switching on that value or on a template's numeric printer type. createPrintersFromSockets and
 * createSocketsFromPrinters apply these two directions to whole lists. For accelerated driver
 * printers on Unix-like systems, createSocketForDriverPrinter may replace the driver with a direct
 * USB or network socket found from lpstat -v output.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.print.attribute.standard.PrinterResolution;

import juno.util.Convert;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.UsbPrinter;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.SysUtils;
import text2barcode.utils.Utils;

public class PrinterSocketFactory {

    /**
     * Both uid and name take the socket id. The other keys come from the first runtime type that
     * matches, checked in the order driver, network, USB, file, so a subclass that matches an
     * earlier branch gets that branch's keys. Any other type yields only connection "unknown".
     */
    public static JSONObject toJsonFromSocket(PrinterSocket socket) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("uid", socket.getId());
        printer.put("name", socket.getId());
        printer.put("deviceType", "printer");
        if (socket instanceof DriverPrinter) {
            DriverPrinter driverPrinter = (DriverPrinter) socket;
            printer.put("connection", "driver");
            printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
            printer.put("driverConnection", driverPrinter.getPrinterConnection());
            PrinterResolution pr = driverPrinter.getPrinterResolution();
            // The resolution key is written only when the driver reports a resolution, and its
            // value is the feed-direction resolution in dots per inch.
            if (pr != null) {
                printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
            }
            printer.put("printProcessor", ((DriverPrinter) socket).printProcessor);
            printer.put("info", driverPrinter.getPrinterInfo());
        } else if (socket instanceof NetPrinter) {
            printer.put("connection", "network");
            // Only the port of the socket address is recorded for network printers.
            printer.put("port", ((NetPrinter) socket).socketAddress.getPort());
        } else if (socket instanceof UsbPrinter) {
            UsbPrinter usbPrinter = (UsbPrinter) socket;
            printer.put("connection", "usb");
            printer.put("deviceAddress", usbPrinter.device.deviceAddress);
            printer.put("busNumber", usbPrinter.device.busNumber);
            printer.put("portNumber", usbPrinter.device.portNumber);
            printer.put("serialNumber", usbPrinter.device.serialNumber);
            printer.put("manufacturerName", usbPrinter.device.manufacturerName);
            printer.put("productId", usbPrinter.device.productId);
            printer.put("productName", usbPrinter.device.productName);
            printer.put("vendorId", usbPrinter.device.vendorId);
            printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
        } else if (socket instanceof FilePrinter) {
            printer.put("connection", "file");
            printer.put("charset", ((FilePrinter) socket).getCharset());
        } else {
            printer.put("connection", "unknown");
        }
        return printer;
    }

    /**
     * Describes a template as a pseudo-printer with connection "ttb" and deviceType "template".
     * None of the create methods in this class accept the "ttb" connection.
     */
    public static JSONObject toJsonFromTemplate(T2bTemplate t) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("connection", "ttb");
        printer.put("uid", t.uuid);
        printer.put("name", t.name);
        printer.put("manufacturer", "Label Dictate Technologies");
        printer.put("deviceType", "template");
        return printer;
    }

    /**
     * Driver sockets read the global hardware-acceleration flag from AppData, so they may come
     * back as a USB or network socket. Network passes uid straight to NetPrinter. usb, bluetooth
     * and every other value, "file" included, throw a checked Exception.
     */
    public static PrinterSocket createByUid(String uid, String connection) throws Exception {
        PrinterSocket printerSocket;
        switch (connection) {
            case "driver":
                AppData appData = AppData.get();
                printerSocket = createSocketForDriverPrinter(uid, appData.webIsHardwareAcceleration);
                break;
            case "network":
                printerSocket = new NetPrinter(uid);
                break;
            case "usb":
                throw new Exception("USB connection not support, only android");
            case "bluetooth":
                throw new Exception("Bluetooth connection not support, only android");
            default:
                throw new Exception(connection + " connection not support");
        }
        return printerSocket;
    }

    /**
     * @see PrinterSocket
     * This method return a map with the printer information
     * returns a map with the printer information, specify uid, name, connection and the connection specific details
     */
    public static Map<String, Object> getInfoMap(PrinterSocket socket) {
        // Uses the same keys as toJsonFromSocket without deviceType. LinkedHashMap keeps insertion
        // order, so uid and name come first. createFromMap reads these keys back.
        Map<String, Object> printer = new LinkedHashMap<>();
        printer.put("uid", socket.getId());
        printer.put("name", socket.getId());
        if (socket instanceof DriverPrinter) {
            DriverPrinter driverPrinter = (DriverPrinter) socket;
            printer.put("connection", "driver");
            printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
            printer.put("driverConnection", driverPrinter.getPrinterConnection());
            PrinterResolution pr = driverPrinter.getPrinterResolution();
            if (pr != null) {
                printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
            }
            printer.put("printProcessor", ((DriverPrinter) socket).printProcessor);
            printer.put("info", driverPrinter.getPrinterInfo());
        } else if (socket instanceof NetPrinter) {
            printer.put("connection", "network");
            printer.put("port", ((NetPrinter) socket).socketAddress.getPort());
        } else if (socket instanceof UsbPrinter) {
            UsbPrinter usbPrinter = (UsbPrinter) socket;
            printer.put("connection", "usb");
            printer.put("deviceAddress", usbPrinter.device.deviceAddress);
            printer.put("busNumber", usbPrinter.device.busNumber);
            printer.put("portNumber", usbPrinter.device.portNumber);
            printer.put("serialNumber", usbPrinter.device.serialNumber);
            printer.put("manufacturerName", usbPrinter.device.manufacturerName);
            printer.put("productId", usbPrinter.device.productId);
            printer.put("productName", usbPrinter.device.productName);
            printer.put("vendorId", usbPrinter.device.vendorId);
            printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
        } else if (socket instanceof FilePrinter) {
            printer.put("connection", "file");
            printer.put("charset", ((FilePrinter) socket).getCharset());
        } else {
            printer.put("connection", "unknown");
        }
        return printer;
    }

    /**
     * Reverses getInfoMap. It requires connection, then the keys that kind needs: uid and port for
     * network, portNumber for usb, uid and charset for file, and uid and printProcessor for
     * driver. A missing key throws NullPointerException with the given message, and an
     * unrecognised connection, including "unknown", throws RuntimeException.
     */
    public static PrinterSocket createFromMap(Map<String, Object> props) throws Exception {
        String connection = Objects.requireNonNull(props.get("connection"), "The value for 'connection' must not be null").toString();
        switch (connection) {
            case "driver":
                return createDriverPrinterSocket(props);
            case "network":
                String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                int port = Convert.toInt(Objects.requireNonNull(props.get("port"), "The value for 'port' must not be null"));
                NetPrinter netPrinter = new NetPrinter(uid, port);
                netPrinter.disconnectionTimeout = 0;
                return netPrinter;
            case "usb":
                int portNumber = Convert.toInt(Objects.requireNonNull(props.get("portNumber"), "The value for 'portNumber' must not be null"));
                return new UsbPrinter(portNumber);
            case "file":
                // For file sockets the uid is treated as a file path, and the socket writes to
                // whatever file FileManager.generateUniqueFile returns for that path's directory
                // and name.
                String uid1 = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                String charset = Objects.requireNonNull(props.get("charset"), "The value for 'charset' must not be null").toString();
                return createFilePrinterSocket(uid1, charset);
            default:
                throw new RuntimeException("Printer Type: " + connection + " not support");
        }
    }

    /**
     * Maps the numeric printer type: 0 is a driver socket using the template's own acceleration
     * flag, 1 is network using printerUid, and 3 is file using printerPath with codepage as the
     * charset. 2 and every other value throw.
     */
    public static PrinterSocket createFromTemplate(T2bTemplate template) throws Exception {
        switch (template.printerType) {
            case 0:
                return createSocketForDriverPrinter(template.printerName, template.isHardwareAcceleration);
            case 1:
                return new NetPrinter(template.printerUid);
            case 3:
                return createFilePrinterSocket(template.printerPath, template.codepage);
            default:
                throw new RuntimeException("Printer Type: " + template.printerType + " not support");
        }
    }

    private static PrinterSocket createFilePrinterSocket(String path, String charset) throws Exception {
        File file = new File(path);
        File uniqueFile = FileManager.generateUniqueFile(file.getParent(), file.getName());
        FilePrinter filePrinter = new FilePrinter(uniqueFile, charset);
        filePrinter.disconnectionTimeout = 0;
        return filePrinter;
    }

    private static DriverPrinter createDriverPrinterSocket(Map<String, Object> props) throws Exception {
        String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uid' must not be null").toString();
        String printProcessor = Objects.requireNonNull(props.get("printProcessor"), "The value for 'printProcessor' must not be null").toString();
        DriverPrinter driverPrinter = new DriverPrinter(uid);
        // valueOf needs an exact constant name, so a stored printProcessor that matches no
        // PrintProcessor constant throws IllegalArgumentException.
        driverPrinter.printProcessor = DriverPrinter.PrintProcessor.valueOf(printProcessor);
        driverPrinter.disconnectionTimeout = 0;
        return driverPrinter;
    }

    /**
     * Builds the default driver socket: PRINT_ALT_CUPS on Unix-like systems and PRINT_RAW
     * everywhere else, Windows included.
     */
    private static DriverPrinter createDriverPrinter(String printerName) {
        DriverPrinter driverPrinter = new DriverPrinter(printerName);
        if (SystemUtils.IS_OS_UNIX) {
            // on unix systems the CUPS print processor is used
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        } else {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_RAW;
        }
        driverPrinter.disconnectionTimeout = 0;
        return driverPrinter;
    }

    public static PrinterSocket createSocketForDriverPrinter(String printerName, boolean accelerate) throws Exception {
        DriverPrinter driverPrinter = createDriverPrinter(printerName);
        if (!accelerate) {
            return driverPrinter;
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            return driverPrinter;
        }
        if (SystemUtils.IS_OS_UNIX) {
            // on unix, try to return a direct usb or network printer socket instead of the driver.
            String destination = driverPrinter.destination();
            // The lpstat output is read once and shared by the USB and network lookups below.
            String lpstat_v = getPrinterConnectionInfo();
            // extract serial number from lpstat -v command (if exists) and try to find a printer with that serial number
            String serialNumber = extractUsbSerialNumber(lpstat_v, destination);
            if (serialNumber != null) {
                // If no attached USB printer has this serial, the result is null and control moves
                // on to the network lookup.
                UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
                if (usbPrinter != null) {
                    usbPrinter.disconnectionTimeout = 0;
                    return usbPrinter;
                }
            }
            // extract ip address from lpstat -v command (if exists) and use a network printer with that ip address
            String ip = extractPrinterIpAddress(lpstat_v, destination);
            if (ip != null) {
                NetPrinter netPrinter = new NetPrinter(ip);
                netPrinter.disconnectionTimeout = 0;
                return netPrinter;
            }
        }
        return driverPrinter;
    }

    private static String getPrinterConnectionInfo() throws Exception {
        return SysUtils.run("lpstat", "-v");
    }

    private static String extractUsbSerialNumber(String terminal, String printername) {
        String search = printername + ": usb://";
        return Utils.extractStringFromLines(terminal, search, "?serial=", "&");
    }

    /**
     * Tries ipp, then lpd, then socket URIs, and returns the first extracted host that passes
     * isValidIpAddress. It returns null when none passes.
     */
    private static String extractPrinterIpAddress(String terminal, String printername) {
        // expected:
        // device for PDN_CODE_PRINTER: ipp://192.168.1.61/ps/PDN_CODE_PRINTER
        String ipp = Utils.extractStringFromLines(terminal, printername + ": ipp://", "ipp://", "/");
        if (isValidIpAddress(ipp)) {
            return ipp;
        }

        // expected:
        // device for PDN_CODE_PRINTER: lpd://192.168.1.169/queue/pr_45873214
        String lpd = Utils.extractStringFromLines(terminal, printername + ": lpd://", "lpd://", "/");
        if (isValidIpAddress(lpd)) {
            return lpd;
        }

        // expected:
        // device for PDN_CODE_PRINTER: socket://192.168.1.163:9100
        String socket = Utils.extractStringFromLines(terminal, printername + ": socket://", "socket://", "/");
        // Socket URIs carry a port, so the trailing ":digits" is stripped only for the check. The
        // returned string keeps the port, so NetPrinter receives host:9100 rather than the bare
        // host.
        if (socket != null && isValidIpAddress(socket.replaceFirst(":\\d+$", ""))) {
            return socket;
        }
        return null;
    }

    /**
     * Accepts four dot-separated decimal octets from 0 to 255 with no leading zeros; host names
     * and IPv6 fail. Within one octet, 255 matches 25[0-5]?, while 256 fails every branch:
     * 2[0-4]?\d? consumes only 25, and 25[0-5]? rejects the 6.
     */
    private static boolean isValidIpAddress(String ip) {
        if (ip == null) {
            return false;
        }
        final String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }

    /**
     * Converts each socket with getInfoMap in array order; an empty array gives an empty list.
     */
    public static List<Map<String, Object>> createPrintersFromSockets(PrinterSocket[] sockets) {
        List<Map<String, Object>> printers = new ArrayList<>();
        for (PrinterSocket socket : sockets) {
            printers.add(getInfoMap(socket));
        }
        return printers;
    }

    /**
     * Rebuilds sockets with createFromMap in list order. The first map that fails ends the call
     * with its exception, so no partial list is returned.
     */
    public static List<PrinterSocket> createSocketsFromPrinters(List<Map<String, Object>> printerInfoList) throws Exception {
        List<PrinterSocket> sockets = new ArrayList<>();
        for (Map<String, Object> printerInfo : printerInfoList) {
            sockets.add(createFromMap(printerInfo));
        }
        return sockets;
    }
}
