/*
 * Switches Swing to the platform's native look and feel; if that fails the error is logged and the
 * default stays.
 */
package text2barcode.ui;

import javax.swing.UIManager;

import text2barcode.utils.Log;

/**
 * Look and feel of the program's windows.
 */
public final class UI {

    private UI() {
    }

    public static void init() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
