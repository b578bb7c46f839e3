/*
 * Builds PrinterSocket targets from template settings and sends content to them. create picks a
 * driver, network or file printer by printerType. For a driver printer with hardware acceleration
 * on a Unix system, the printer's USB serial or IP is looked up in the output of lpstat -v so it
 * can be reached directly, and the driver is the fallback. execute opens, writes to and closes a
 * socket and reports the outcome through Events instead of throwing; the list overload runs each
 * target in turn.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.printer.internal.PrinterContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.standard.PrinterResolution;

import juno.util.Base64;
import juno.util.Collect;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.printing.UsbPrinter;
import text2barcode.events.Events;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.service.internal.ThreadError;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;
import text2barcode.utils.Sys;
import text2barcode.utils.Utils;

public class PrinterSocketUtils {

    public static PrinterSocket create(final T2bTemplate model) throws Exception {
        // Types 0, 1 and 3 are handled; any other value, 2 and 4 included, throws.
        switch (model.printerType) {
            case 0:
                return createSocketForDriverPrinter(model.printerName, model.isHardwareAcceleration);
            case 1:
                return new NetPrinter(model.printerUid);
            case 3: {
                final File file = new File(model.printerPath);
                // The FilePrinter writes to the file returned by FileManager.rename, using the
                // template's codepage.
                final File newFile = FileManager.rename(file.getParent(), file.getName());
                return new FilePrinter(newFile, model.codepage);
            }
            default:
                throw new RuntimeException("Printer Type: " + model.printerType + " not support");
        }
    }

    private static DriverPrinter createDriverPrinter(final String printerName) {
        final DriverPrinter driverPrinter = new DriverPrinter(printerName);
        // IS_OS_UNIX in commons-lang3 is true for Linux and macOS, so both use the CUPS processor;
        // every other system, Windows included, prints raw.
        if (SystemUtils.IS_OS_UNIX) {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        } else {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_RAW;
        }
        return driverPrinter;
    }

    public static PrinterSocket createSocketForDriverPrinter(final String printerName,
                                                             final boolean accelerate)
            throws Exception {
        final DriverPrinter driverPrinter = createDriverPrinter(printerName);

        // With acceleration off, or on Windows, the result is always the plain driver printer;
        // only Unix tries a direct connection.
        if (!accelerate) {
            return driverPrinter;
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            return driverPrinter;
        }

        if (SystemUtils.IS_OS_UNIX) {

            final String destination = driverPrinter.destination();

            // Scenario 1: USB printer
            // $ lpstat -v
            // device for NAME: usb://VENDOR/MODEL?serial=SERIAL&interface=0

            final String lpstat_v = getPrinterConnectionInfo();

            final String serialNumber = extractUsbSerialNumber(lpstat_v, destination);
            // A serial helps only if a connected USB printer with that serial is found; otherwise
            // the network lookup runs next.
            if (serialNumber != null) {
                final UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
                if (usbPrinter != null) {
                    return usbPrinter;
                }
            }

            // Scenario 2: network printer
            // $ lpstat -v
            // device for NAME: ipp://IP/
            // device for NAME: socket://IP

            final String ip = extractPrinterIpAddress(lpstat_v, destination);
            if (ip != null) {
                return new NetPrinter(ip);
            }
        }

        // Any other system, or a Unix printer with no usable USB or IP entry, ends here with the
        // driver printer.
        return driverPrinter;
    }

    private static String getPrinterConnectionInfo() throws Exception {
        return Sys.run("lpstat", "-v");
    }

    private static String extractUsbSerialNumber(final String terminal, final String printername) {
        final String search = printername + ": usb://";
        return Utils.extractStringFromLines(terminal, search, "?serial=", "&");
    }

    private static String extractPrinterIpAddress(final String terminal, final String printername) {
        // Check for ipp://<ip_address>/
        String ipp = Utils.extractStringFromLines(terminal, printername + ": ipp://", "ipp://", "/");
        if (isValidIpAddress(ipp)) return ipp;
        // Check for lpd://<ip_address>/
        String lpd = Utils.extractStringFromLines(terminal, printername + ": lpd://", "lpd://", "/");
        if (isValidIpAddress(lpd)) return lpd;
        // Check for socket://<ip_address>/
        String socket = Utils.extractStringFromLines(terminal, printername + ": socket://", "socket://", "/");
        // Only a trailing :port is removed for the check, and the value is returned with the port
        // still on it, so NetPrinter receives the port.
        if (socket != null && isValidIpAddress(socket.replaceFirst(":\\d+$", ""))) return socket;
        // If no match found, return null
        return null;
    }

    private static boolean isValidIpAddress(final String ip) {
        if (ip == null) return false;
        // Accepts exactly four dot-separated decimal parts from 0 to 255 without leading zeros, so
        // a part of 256 or 01 fails.
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }

    private static int getDpi(final DriverPrinter printer) {
        final PrinterResolution pr = printer.getPrinterResolution();
        // Returns -1 when the driver reports no resolution.
        return pr == null ? -1 : pr.getFeedResolution(PrinterResolution.DPI);
    }

    private static void send(final PrinterContent content,
                             final PrinterSocket printer) throws Exception {
        try {
            // An open failure skips close and is rethrown as an IOException that names the
            // printer.
            printer.open(8000L);
        } catch (Exception e) {
            throw new IOException("Could not connect to the printer '" + printer.name() + "'", e);
        }
        try {
            printer.write(content);
            // TODO: validate communication
        } catch (Exception e) {
            throw new IOException("Error sending information to the printer '" + printer.name() + "'", e);
        } finally {
            // close is called after both a successful write and a failed one, but only once open
            // has succeeded.
            printer.close(750L);
        }
    }

    public static void execute(final PrinterContent content,
                               final PrinterSocket printer) throws Exception {
        // The whole content is Base64-encoded for the debug log before it is sent.
        final String sBase64 = Base64.getEncoder().encodeToString(content.getBytes());
        Log.d("PrinterSocketUtils.execute: content:\n%s", sBase64);
        try {
            send(content, printer);
            Events.notifySuccess(Lang.get("job.printed.successfully.in", printer.name()));
        } catch (final Exception err) {
            // Connection and write errors are reported through Events.notifyError and are not
            // rethrown, so the caller sees no exception for a failed send.
            Events.notifyError(new ThreadError(err));
        }
    }

    public static void execute(final PrinterContent content,
                               final List<PrinterSocket> printers) throws Exception {
        // A single printer is handled directly. With several, an exception from one target is
        // collected so the remaining targets still run.
        if (printers.size() == 1) {
            execute(content, printers.get(0));
        } else {
            final List<Throwable> errors = new ArrayList<>();
            for (int i = 0; i < printers.size(); ++i) {
                final PrinterSocket socket = printers.get(i);
                try {
                    execute(content, socket);
                } catch (Exception error) {
                    errors.add(error);
                }
            }
            if (!errors.isEmpty()) {
                // The collected errors are thrown together as one IOException whose message joins
                // them with "; ".
                throw new IOException(Collect.join(errors, "; "));
            }
        }
    }
}
