/*
 * Stand-in for the usb4j library: the bulk endpoints of a device's first interface, through
 * usb4java (libusb).
 */
package usb4j;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.usb4java.BufferUtils;
import org.usb4java.ConfigDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.EndpointDescriptor;
import org.usb4java.InterfaceDescriptor;
import org.usb4java.LibUsb;

public class UsbPipe {

    private static final long TIMEOUT = 5000;

    private final DeviceHandle handle;
    private final byte outEndpoint;
    private final byte inEndpoint;

    private UsbPipe(final DeviceHandle handle, final byte outEndpoint, final byte inEndpoint) {
        this.handle = handle;
        this.outEndpoint = outEndpoint;
        this.inEndpoint = inEndpoint;
    }

    static UsbPipe open(final UsbDevice device) throws IOException {
        final ConfigDescriptor config = new ConfigDescriptor();
        check(LibUsb.getConfigDescriptor(device.device, (byte) 0, config));
        byte out = 0;
        byte in = 0;
        try {
            final InterfaceDescriptor iface = config.iface()[0].altsetting()[0];
            for (final EndpointDescriptor endpoint : iface.endpoint()) {
                if ((endpoint.bmAttributes() & LibUsb.TRANSFER_TYPE_MASK) != LibUsb.TRANSFER_TYPE_BULK) {
                    continue;
                }
                if ((endpoint.bEndpointAddress() & LibUsb.ENDPOINT_IN) != 0) {
                    in = endpoint.bEndpointAddress();
                } else {
                    out = endpoint.bEndpointAddress();
                }
            }
        } finally {
            LibUsb.freeConfigDescriptor(config);
        }
        final DeviceHandle handle = new DeviceHandle();
        check(LibUsb.open(device.device, handle));
        LibUsb.setAutoDetachKernelDriver(handle, true);
        final int claimed = LibUsb.claimInterface(handle, 0);
        if (claimed != LibUsb.SUCCESS) {
            LibUsb.close(handle);
            check(claimed);
        }
        return new UsbPipe(handle, out, in);
    }

    private static int check(final int result) throws IOException {
        if (result < 0) {
            throw new IOException("USB: " + LibUsb.strError(result));
        }
        return result;
    }

    public int read(final byte[] b, final int off, final int len) throws IOException {
        final ByteBuffer buffer = BufferUtils.allocateByteBuffer(len);
        final IntBuffer transferred = BufferUtils.allocateIntBuffer();
        check(LibUsb.bulkTransfer(handle, inEndpoint, buffer, transferred, TIMEOUT));
        final int n = transferred.get(0);
        buffer.get(b, off, n);
        return n;
    }

    public void write(final ByteBuffer buffer) throws IOException {
        final IntBuffer transferred = BufferUtils.allocateIntBuffer();
        while (buffer.hasRemaining()) {
            check(LibUsb.bulkTransfer(handle, outEndpoint, buffer.slice(), transferred, TIMEOUT));
            buffer.position(buffer.position() + transferred.get(0));
        }
    }

    public void write(final byte[] b, final int off, final int len) throws IOException {
        final ByteBuffer buffer = BufferUtils.allocateByteBuffer(len);
        buffer.put(b, off, len);
        buffer.flip();
        write(buffer);
    }

    public void close() {
        LibUsb.releaseInterface(handle, 0);
        LibUsb.close(handle);
    }
}
