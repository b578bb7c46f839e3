/*
 * Collects a job in memory and hands it to an installed printer. open creates the buffer; for
 * PRINT_RAW it also fails if no print service has the name. Writes append to the buffer, and flush
 * sends all of it, either as a javax.print job or to the lp command on stdin.
 * write(PrinterContent) buffers, sends and clears in one step. Bytes written any other way go out
 * only when flush is called, and close drops the buffer without sending it.
 */
package com.dalvitro.sdk.printer.desktop;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.internal.WinUtils;
import com.dalvitro.sdk.printer.internal.PrinterContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.standard.PrinterResolution;

/**
 * A printer installed in the operating system. The bytes written between open and close are sent
 * as one raw job, through javax.print (PRINT_RAW) or through the CUPS "lp" command
 * (PRINT_ALT_CUPS).
 */
public class DriverPrinter extends PrinterSocket {

    public static enum PrintProcessor {
        PRINT_RAW,
        PRINT_ALT_CUPS
    }

    public final String printerId;
    /**
     * Read in open and in flush, so it must be set before open.
     */
    public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;
    private String printerDriver;
    private String printerConnection;
    private String printerManufacturer;
    private ByteArrayOutputStream buffer;

    public DriverPrinter(String printerId) {
        this.printerId = printerId;
        // On Windows the instance is passed to WinUtils.fillAttributes; otherwise the driver
        // fields stay null unless the setters are called.
        if (WinUtils.isWindows()) {
            WinUtils.fillAttributes(this);
        }
    }

    /**
     * The queue name the operating system prints to.
     */
    public String destination() {
        return printerId;
    }

    public PrinterResolution getPrinterResolution() {
        // Null when no installed printer has this name, or when the service gives no default
        // resolution.
        PrintService service = DriverPrinterUtils.find(printerId);
        if (service == null) {
            return null;
        }
        return (PrinterResolution) service.getDefaultAttributeValue(PrinterResolution.class);
    }

    public void setPrinterDriver(String printerDriver) {
        this.printerDriver = printerDriver;
    }

    public void setPrinterConnection(String printerConnection) {
        this.printerConnection = printerConnection;
    }

    public void setPrinterManufacturer(String printerManufacturer) {
        this.printerManufacturer = printerManufacturer;
    }

    @Override
    public void open(long timeout) throws IOException {
        // Only the javax.print path is checked here; with PRINT_ALT_CUPS a wrong queue name shows
        // up as an lp error in flush.
        if (printProcessor == PrintProcessor.PRINT_RAW && DriverPrinterUtils.find(printerId) == null) {
            throw new IOException("Printer not found: " + printerId);
        }
        // Each open starts a new buffer, so nothing from an earlier job carries over.
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public boolean isConnected() {
        return buffer != null;
    }

    @Override
    public int read(byte[] b, int offset, int length) {
        return -1;
    }

    @Override
    public void writeByte(int b) {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        buffer.write(b, off, len);
    }

    /**
     * Sends the job; a failure is thrown so the caller reports it.
     */
    public void flush() throws Exception {
        // The whole buffer is sent; it is not cleared here.
        byte[] bytes = buffer.toByteArray();
        if (printProcessor == PrintProcessor.PRINT_ALT_CUPS) {
            // Error output is merged into standard output, so a single read gets all of lp's
            // messages.
            Process p = new ProcessBuilder("lp", "-d", destination(), "-o", "raw").redirectErrorStream(true).start();
            // Closing stdin tells lp the input is complete. The output is read before waitFor, so
            // a full pipe cannot stall the process.
            try (OutputStream out = p.getOutputStream()) {
                out.write(bytes);
            }
            String output = new String(p.getInputStream().readAllBytes());
            // A nonzero exit is thrown with lp's trimmed output as the message.
            if (p.waitFor() != 0) {
                throw new IOException(output.trim());
            }
        } else {
            // The service is looked up again by name when the job is sent.
            DocPrintJob job = DriverPrinterUtils.find(printerId).createPrintJob();
            job.print(new SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        }
    }

    @Override
    public void write(PrinterContent content) throws Exception {
        super.write(content);
        flush();
        // Clearing after a successful send keeps the next job from sending this one again; if
        // flush throws, the bytes stay in the buffer.
        buffer.reset();
    }

    @Override
    public void close() {
        buffer = null;
    }

    @Override
    public void close(long waitMillis) {
        // Overrides the base wait: closing here only drops the buffer.
        close();
    }

    @Override
    public String getId() {
        return printerId;
    }

    @Override
    public String toString() {
        // The driver details appear only when printerDriver has been set.
        return printerId + (printerDriver == null ? "" : " (" + printerDriver + ", " + printerConnection + ", " + printerManufacturer + ")");
    }
}
