/*
 * Translates between printer sockets and plain descriptions of them. Sockets become JSON objects
 * or ordered maps keyed by connection type. Maps, templates, or a uid plus a connection name
 * become new sockets. Driver printers get a print processor chosen by operating system. On Unix,
 * when acceleration is requested, the output of lpstat -v is searched so that a USB or network
 * socket can replace the driver path. The map written by getInfoMap carries the keys that
 * createFromMap needs, so lists of printers can be stored and rebuilt.
 */
package text2barcode.app.template.lib;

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

import text2barcode.app.printer.UsbPrinter;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.Sys;
import text2barcode.utils.Utils;

public class PrinterSocketFactory {

    /**
     * Builds the JSON description of a socket, with uid and name both taken from getId. Fixed
     * provider, deviceType and version fields are added, followed by the fields of the first
     * matching socket class. A socket of none of the four classes gets connection "unknown" and
     * only the common fields.
     */
    public static JSONObject toJsonFromSocket(PrinterSocket s) throws Exception {
        JSONObject printer = new JSONObject();

        printer.put("uid", s.getId());
        printer.put("name", s.getId());
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("deviceType", "printer");
        printer.put("version", 4);

        if (s instanceof DriverPrinter) {
            DriverPrinter dp = (DriverPrinter) s;
            printer.put("connection", "driver");

            printer.put("manufacturer", dp.getPrinterManufacturer());
            printer.put("printerConnection", dp.getPrinterConnection());
            PrinterResolution pr = dp.getPrinterResolution();
            // resolution is written only when the driver reports one, so readers must treat it as
            // optional.
            if (pr != null)
                printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
            printer.put("printProcessor", dp.printProcessor);
            printer.put("info", dp.getPrinterInfo());
        } else if (s instanceof NetPrinter) {
            NetPrinter np = (NetPrinter) s;
            printer.put("connection", "network");
            printer.put("port", np.socketAddress.getPort());
        } else if (s instanceof UsbPrinter) {
            UsbPrinter up = (UsbPrinter) s;
            printer.put("connection", "usb");
            printer.put("deviceAddress", up.device.deviceAddress);
            printer.put("busNumber", up.device.busNumber);
            printer.put("portNumber", up.device.portNumber);
            printer.put("serialNumber", up.device.serialNumber);
            printer.put("manufacturerName", up.device.manufacturerName);
            printer.put("productId", up.device.productId);
            printer.put("productName", up.device.productName);
            printer.put("vendorId", up.device.vendorId);
            printer.put("deviceSpeed", up.device.deviceSpeed);
        } else if (s instanceof FilePrinter) {
            FilePrinter fp = (FilePrinter) s;
            printer.put("connection", "file");
            printer.put("charset", fp.getCharset());
        } else {
            printer.put("connection", "unknown");
        }

        return printer;
    }

    /**
     * Describes a template as a printer entry with connection "ttb" and deviceType "template". It
     * uses the same provider and version values as socket entries, with uid taken from the
     * template's uuid and name from its name.
     */
    public static JSONObject toJsonFromTemplate(T2bTemplate t) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("connection", "ttb");
        printer.put("uid", t.uuid);
        printer.put("name", t.name);
        printer.put("manufacturer", "Label Dictate Technologies");
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("deviceType", "template");
        printer.put("version", 4);

        return printer;
    }


    // Method to create a PrinterSocket instance by UID and connection type
    public static PrinterSocket createByUid(String uid, String connection) throws Exception {
        // Only driver and network sockets can be built here. The driver case reads the
        // hardware-acceleration flag from AppData on every call, so a changed setting applies to
        // the next socket. A null connection makes the string switch throw NullPointerException.
        // Any other unknown name throws a checked Exception, whereas createFromMap throws
        // RuntimeException.
        switch (connection) {
            case "driver":
                {
                    AppData appData = AppData.get();
                    return createSocketForDriverPrinter(uid, appData.webIsHardwareAcceleration);
                }
            case "network":
                return new NetPrinter(uid);
            case "usb":
                throw new Exception("USB connection not support, only android");
            case "bluetooth":
                throw new Exception("Bluetooth connection not support, only android");
            default:
                throw new Exception(connection + " connection not support");
        }
    }


    // Method to get information about a PrinterSocket instance as a map
    public static Map<String, Object> getInfoMap(PrinterSocket s) {
        // Writes the same per-type fields as toJsonFromSocket, but without provider, deviceType
        // and version, into a LinkedHashMap so keys keep insertion order. For each type, the keys
        // written are the ones createFromMap reads back: driver uid and printProcessor, network
        // uid and port, usb portNumber, file uid and charset. An "unknown" entry cannot be
        // rebuilt, because createFromMap rejects that type.
        Map<String, Object> printer = new LinkedHashMap<>();

        printer.put("uid", s.getId());
        printer.put("name", s.getId());

        if (s instanceof DriverPrinter) {
            DriverPrinter dp = (DriverPrinter) s;
            printer.put("connection", "driver");
            printer.put("manufacturer", dp.getPrinterManufacturer());
            printer.put("printerConnection", dp.getPrinterConnection());
            PrinterResolution pr = dp.getPrinterResolution();
            if (pr != null)
                printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
            printer.put("printProcessor", dp.printProcessor);
            printer.put("info", dp.getPrinterInfo());
        } else if (s instanceof NetPrinter) {
            NetPrinter np = (NetPrinter) s;
            printer.put("connection", "network");
            printer.put("port", np.socketAddress.getPort());
        } else if (s instanceof UsbPrinter) {
            UsbPrinter up = (UsbPrinter) s;
            printer.put("connection", "usb");
            printer.put("deviceAddress", up.device.deviceAddress);
            printer.put("busNumber", up.device.busNumber);
            printer.put("portNumber", up.device.portNumber);
            printer.put("serialNumber", up.device.serialNumber);
            printer.put("manufacturerName", up.device.manufacturerName);
            printer.put("productId", up.device.productId);
            printer.put("productName", up.device.productName);
            printer.put("vendorId", up.device.vendorId);
            printer.put("deviceSpeed", up.device.deviceSpeed);
        } else if (s instanceof FilePrinter) {
            FilePrinter fp = (FilePrinter) s;
            printer.put("connection", "file");
            printer.put("charset", fp.getCharset());
        } else {
            printer.put("connection", "unknown");
        }

        return printer;
    }

    // Method to create a PrinterSocket instance from a map of properties
    public static PrinterSocket createFromMap(Map<String, Object> props) throws Exception {
        // The connection value is required and compared through toString. A missing required key
        // throws NullPointerException with the given message before any socket is built.
        String connection = Objects.requireNonNull(props.get("connection"), "The value for 'connection' must not be null").toString();
        switch (connection) {
        case "driver":
                return createDriverPrinterSocket(props);
        case "network": {
                String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                int port = Convert.toInt(Objects.requireNonNull(props.get("port"), "The value for 'port' must not be null"));
                NetPrinter np = new NetPrinter(uid, port);
                // Sets disconnectionTimeout to 0, as the driver and file paths also do, so a
                // rebuilt network socket matches the ones made by createSocketForDriverPrinter.
                np.disconnectionTimeout = 0;
                return np;
        }
        case "usb": {
                int portNumber = Convert.toInt(Objects.requireNonNull(props.get("portNumber"), "The value for 'portNumber' must not be null"));
                // Only the port number is read for USB; the other USB fields stored by getInfoMap
                // are ignored when rebuilding.
                return new UsbPrinter(portNumber);
        }
        case "file": {
                String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                String charset = Objects.requireNonNull(props.get("charset"), "The value for 'charset' must not be null").toString();
                return createFilePrinterSocket(uid, charset);
        }
        default:
            throw new RuntimeException("Printer Type: " + connection + " not support");
        }
    }

    public static PrinterSocket createFromTemplate(T2bTemplate template) throws Exception {
        // printerType codes are 0 for driver, 1 for network and 3 for file; 2 and any other value
        // throw RuntimeException. The driver case uses the template's own acceleration flag, not
        // the AppData flag that createByUid uses.
        switch (template.printerType) {
            case 0:     // Driver
                return createSocketForDriverPrinter(template.printerName, template.isHardwareAcceleration);
            case 1:     // Network
                return new NetPrinter(template.printerUid);
            case 3:     // File
                return createFilePrinterSocket(template.printerPath, template.codepage);
            default:
                throw new RuntimeException("Printer Type: " + template.printerType + " not support");
        }
    }

    private static PrinterSocket createFilePrinterSocket(String path, String charset) throws Exception {
        // The socket writes to the file that FileManager.generateUniqueFile returns for the
        // requested path's parent directory and name, not necessarily to the path itself.
        File file = new File(path);
        File uniqueFile = FileManager.generateUniqueFile(file.getParent(), file.getName());

        var fp =  new FilePrinter(uniqueFile, charset);
        fp.disconnectionTimeout = 0;
        return fp;
    }

    private static DriverPrinter createDriverPrinterSocket(Map<String, Object> props) throws Exception {

        String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uid' must not be null").toString();
        String printProcessor = Objects.requireNonNull(props.get("printProcessor"), "The value for 'printProcessor' must not be null").toString();
        DriverPrinter driverPrinter = new DriverPrinter(uid);
        // Enum valueOf needs the exact constant name, such as PRINT_RAW. An unknown name throws
        // IllegalArgumentException, so no socket is returned.
        driverPrinter.printProcessor = DriverPrinter.PrintProcessor.valueOf(printProcessor);
        driverPrinter.disconnectionTimeout = 0;

        return driverPrinter;
    }

    private static DriverPrinter createDriverPrinter(String printerName) {
        DriverPrinter driverPrinter = new DriverPrinter(printerName);
        // IS_OS_UNIX is true on Linux and macOS, so both use the CUPS processor; every other
        // system, Windows included, gets raw printing.
        if (SystemUtils.IS_OS_UNIX) {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        }
        else {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_RAW;
        }
        driverPrinter.disconnectionTimeout = 0;
        return driverPrinter;
    }

    /*
        Metodo que intenta encontrar una impresora de driver se acuerdo al nombre proporcionado.
        Si hardware-acceleration esta en true, se genera un UsbPrinter / o NetPrinter en
        caso de no encontrarla devuelve un DriverPrinter con la información proporcionada.

        Retorna la impresora encontrada o un DriverPrinter con los datos pasados.
    */
    public static PrinterSocket createSocketForDriverPrinter(String printerName,  boolean accelerate) throws Exception {

        // The driver socket is built first so that it can supply destination() for the lpstat
        // lookup and serve as the fallback on every path that finds nothing better.
        DriverPrinter driverPrinter = createDriverPrinter(printerName);

        if (!accelerate) {
            return driverPrinter;
        }

        // Windows keeps the driver socket even when acceleration is on. Only Unix tries to swap in
        // a direct connection; other systems fall through to the driver socket at the end.
        if (SystemUtils.IS_OS_WINDOWS) {
            return driverPrinter;
        }
        else if (SystemUtils.IS_OS_UNIX) {
            // lpstat -v is run once and its output is reused for both lookups. The USB serial is
            // tried before any network address, so a printer found both ways prints over USB.
            String destination = driverPrinter.destination();
            String lpstat_v = getPrinterConnectionInfo();

            // Extrae el número de serie de la URI USB de la impresora.
            String serialNumber = extractUsbSerialNumber(lpstat_v, destination);
            if (serialNumber != null) {
                // A serial number with no matching attached device falls through to the network
                // lookup instead of failing.
                UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
                if (usbPrinter != null) {
                    usbPrinter.disconnectionTimeout = 0;
                    return usbPrinter;
                }
            }

            String ip = extractPrinterIpAddress(lpstat_v, destination);
            // Crear una NetPrinter con la IP encontrada
            if (ip != null) {
                NetPrinter netPrinter = new NetPrinter(ip);
                netPrinter.disconnectionTimeout = 0;
                return netPrinter;
            }
        }

        // Si no se puede crear una impresora estándar, se devuelve el DriverPrinter original con la informacion pasada
        return driverPrinter;
    }

    private static String getPrinterConnectionInfo() throws Exception {
        // Ejecutar el comando lpstat -v y obtener la salida.
        String lpstat_v = Sys.run("lpstat", "-v");
        return lpstat_v;
    }

    private static String extractUsbSerialNumber(String terminal, String printername) {
        String search = printername + ": usb://";
        return Utils.extractStringFromLines(terminal, search,  "?serial=", "&");
    }

    private static String extractPrinterIpAddress(String terminal, String printername) {
        // Se encuentra PRINTER1: ipp://203.0.113.22/ipp/WER -> 203.0.113.22
        String ipp = Utils.extractStringFromLines(terminal, printername + ": ipp://", "ipp://", "/");
        if (isValidIpAddress(ipp))
            return ipp;

        // Se encuentra PRINTER1: lpd://203.0.113.22/ipp/WER -> 203.0.113.22
        String lpd = Utils.extractStringFromLines(terminal, printername + ": lpd://", "lpd://", "/");
        if (isValidIpAddress(lpd))
            return lpd;

        // Se encuentra: socket://203.0.113.22
        String socket = Utils.extractStringFromLines(terminal, printername + ": socket://", "socket://", "/");
        if (isValidIpAddress(socket))
            return socket;

        return null;
    }

    private static boolean isValidIpAddress(String ip) {
        if (ip == null) return false;
        final String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }


    // Helper to convert a list of PrinterSocket objects to a list of key-value maps
    public static List<Map<String, Object>> createPrintersFromSockets(List<PrinterSocket> sockets) {
        // Maps each socket through getInfoMap, keeping list order; an empty list gives an empty
        // result.
        List<Map<String, Object>> printers = new ArrayList<>();

        for (PrinterSocket socket : sockets) {
            printers.add(getInfoMap(socket));
        }

        return printers;
    }

    // Helper to convert a list of key-value maps to a list of PrinterSocket objects
    public static List<PrinterSocket> createSocketsFromPrinters(List<Map<String, Object>> printerInfoList) throws Exception {
        // Rebuilds sockets in list order. The first map that createFromMap rejects throws, and no
        // partial list is returned.
        List<PrinterSocket> sockets = new ArrayList<>();

        for (Map<String, Object> printerInfo : printerInfoList) {
            sockets.add(createFromMap(printerInfo));
        }

        return sockets;
    }
}
