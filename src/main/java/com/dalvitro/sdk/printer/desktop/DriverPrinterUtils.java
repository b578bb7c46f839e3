/*
 * Looks up the installed print services through javax.print; each call asks the system again, with
 * nothing cached.
 */
package com.dalvitro.sdk.printer.desktop;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;

/**
 * The printers installed in the operating system.
 */
public class DriverPrinterUtils {

    public static PrintService[] list() {
        return PrintServiceLookup.lookupPrintServices(null, null);
    }

    public static PrintService find(String name) {
        for (PrintService service : list()) {
            // The name must match exactly, case included; the first match wins, and null means no
            // match.
            if (service.getName().equals(name)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Adds the name of each installed printer.
     */
    @SuppressWarnings("unchecked")
    public static void fill(JComboBox comboBox) {
        // Items already in the box stay; the names are added in lookup order.
        for (PrintService service : list()) {
            comboBox.addItem(service.getName());
        }
    }
}
