/*
 * Stand-in for the usb4j library: one USB device, opened through usb4java (libusb).
 */
package usb4j;

import java.io.IOException;

import org.usb4java.ConfigDescriptor;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.LibUsb;

public class UsbDevice {

    final Device device;
    public final DeviceDescriptor deviceDescriptor;
    public final int portNumber;

    UsbDevice(final Device device, final DeviceDescriptor deviceDescriptor) {
        this.device = device;
        this.deviceDescriptor = deviceDescriptor;
        this.portNumber = LibUsb.getPortNumber(device);
    }

    /** The class of the given interface of the first configuration, -1 when it cannot be read. */
    public int getInterfaceClass(final int index) {
        final ConfigDescriptor config = new ConfigDescriptor();
        if (LibUsb.getConfigDescriptor(device, (byte) 0, config) != LibUsb.SUCCESS) {
            return -1;
        }
        try {
            if (index >= config.bNumInterfaces()) {
                return -1;
            }
            return config.iface()[index].altsetting()[0].bInterfaceClass() & 0xff;
        } finally {
            LibUsb.freeConfigDescriptor(config);
        }
    }

    public UsbPipe open() throws IOException {
        return UsbPipe.open(this);
    }
}
