/*
 * Stand-in for the usb4j library: lists the USB devices through usb4java (libusb). Where libusb
 * cannot be loaded or no device is attached, the list is empty.
 */
package usb4j;

import java.util.ArrayList;
import java.util.List;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;

public class UsbManager {

    private Context context;

    synchronized Context context() {
        if (context == null) {
            final Context c = new Context();
            if (LibUsb.init(c) != LibUsb.SUCCESS) {
                throw new IllegalStateException("libusb could not be started");
            }
            context = c;
        }
        return context;
    }

    public List<UsbDevice> getDevices() {
        final List<UsbDevice> out = new ArrayList<>();
        try {
            final DeviceList list = new DeviceList();
            if (LibUsb.getDeviceList(context(), list) < 0) {
                return out;
            }
            for (final Device device : list) {
                final DeviceDescriptor descriptor = new DeviceDescriptor();
                if (LibUsb.getDeviceDescriptor(device, descriptor) == LibUsb.SUCCESS) {
                    LibUsb.refDevice(device);
                    out.add(new UsbDevice(device, descriptor));
                }
            }
            LibUsb.freeDeviceList(list, true);
        } catch (final Throwable e) {
            System.err.println("USB: " + e.getMessage());
        }
        return out;
    }

    public UsbDevice findBySerialNumber(final String serialNumber) {
        for (final UsbDevice device : getDevices()) {
            if (serialNumber.equals(serialOf(device))) {
                return device;
            }
        }
        return null;
    }

    public UsbDevice findByPort(final int port) {
        for (final UsbDevice device : getDevices()) {
            if (device.portNumber == port) {
                return device;
            }
        }
        return null;
    }

    public UsbDevice findByVendorAndProductId(final int vid, final int pid) {
        for (final UsbDevice device : getDevices()) {
            if ((device.deviceDescriptor.idVendor() & 0xffff) == vid
                    && (device.deviceDescriptor.idProduct() & 0xffff) == pid) {
                return device;
            }
        }
        return null;
    }

    private static String serialOf(final UsbDevice device) {
        if (device.deviceDescriptor.iSerialNumber() == 0) {
            return null;
        }
        final DeviceHandle handle = new DeviceHandle();
        if (LibUsb.open(device.device, handle) != LibUsb.SUCCESS) {
            return null;
        }
        try {
            return LibUsb.getStringDescriptor(handle, device.deviceDescriptor.iSerialNumber());
        } finally {
            LibUsb.close(handle);
        }
    }
}
