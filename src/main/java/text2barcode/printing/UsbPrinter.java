package text2barcode.printing;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.usb4java.BufferUtils;

import usb4j.UsbDevice;
import usb4j.UsbManager;
import usb4j.UsbPipe;

/**
 * Implements a {@link PrinterSocket} for a USB connected printer. To obtain list of available devices use {@link #getDevices()},
 * or look one up with the find methods.
 * Once opened, any read, write and other operation is performed using the {@link PrinterSocket} methods.
 *
 * @see PrinterSocket
 */
public class UsbPrinter extends PrinterSocket {

    /**
     * USB interface class code of printers.
     */
    private static final int LIBUSB_CLASS_PRINTER = 7;

    private static final UsbManager USB_MANAGER = new UsbManager();

    public final UsbDevice device;
    /**
     * A USB channel.
     */
    UsbPipe pipe;

    public UsbPrinter(UsbDevice device) {
        this.device = device;
    }

    public UsbPrinter(int port) {
        this(USB_MANAGER.findByPort(port));
    }

    /**
     * Find printer by serial number.
     *
     * @param sn Device serial number.
     * @return An instance or {@code null}.
     */
    public static UsbPrinter findBySerialNumber(String sn) {
        final UsbDevice device = USB_MANAGER.findBySerialNumber(sn);

        if (device == null) {
            return null;
        }
        // Only interface 0 is checked. A device whose first interface is not the printer class
        // yields null.
        return device.getInterfaceClass(0) == LIBUSB_CLASS_PRINTER ? new UsbPrinter(device) : null;
    }

    /**
     * Find printer by port number.
     *
     * @param port Port number in the USB tree.
     * @return An instance or {@code null}.
     */
    public static UsbPrinter findByPort(int port) {
        final UsbDevice device = USB_MANAGER.findByPort(port);

        if (device == null) {
            return null;
        }
        return device.getInterfaceClass(0) == LIBUSB_CLASS_PRINTER ? new UsbPrinter(device) : null;
    }

    /**
     * Find printers by vendor and product ID (VID/PID).
     *
     * @param vid Vendor ID.
     * @param pid Product ID.
     * @return An instance or {@code null}.
     */
    public UsbPrinter findByVendorAndProductId(int vid, int pid) {
        final UsbDevice device = USB_MANAGER.findByVendorAndProductId(vid, pid);

        if (device == null) {
            return null;
        }
        return device.getInterfaceClass(0) == LIBUSB_CLASS_PRINTER ? new UsbPrinter(device) : null;
    }

    /**
     * Enumerate all USB devices.
     *
     * @return List of {@link UsbPrinter} instances, not open.
     */
    public static List<UsbPrinter> getDevices() {
        final List<UsbDevice> devices = USB_MANAGER.getDevices();
        final List<UsbPrinter> printers = new ArrayList<>(devices.size());
        for (UsbDevice n : devices) {
            printers.add(new UsbPrinter(n));
        }
        return printers;
    }

    @Override
    public void open(long timeout) throws IOException {
        pipe = device.open();
    }

    @Override
    public boolean isConnected() throws IOException {
        return pipe != null;
    }

    @Override
    public void close() {
        if (pipe != null) {
            pipe.close();
            // Clearing the field makes a second close a no-op and makes isConnected false.
            pipe = null;
        }
    }

    @Override
    public String getId() {
        // The ID is the port number, not the serial number.
        return "" + device.portNumber;
    }

    @Override
    public String toString() {
        return "USB:" + device.portNumber + ", " + device.deviceDescriptor.dump();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // open must have succeeded first. Before that, pipe is null.
        return pipe.read(buffer, offset, length);
    }

    @Override
    public void writeByte(int b) throws IOException {
        final ByteBuffer buffer = BufferUtils.allocateByteBuffer(1);
        buffer.put((byte) b);
        // Flip sets limit 1 and position 0. Without it the buffer has nothing remaining and no
        // byte is written.
        buffer.flip();
        pipe.write(buffer);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        pipe.write(b, off, len);
    }
}
