/*
 * Small Swing helpers: an error that is both logged and shown in a dialog, the screen a window
 * sits on, and text placed on the system clipboard.
 */
package text2barcode.utils;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;

public final class SwingUtil {

    private SwingUtil() {
    }

    public static void showError(Component parent, Exception e) {
        Log.e(e);
        // The dialog shows only the exception's message, which may be null; the full trace goes to
        // the log.
        JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The screen the window is on, or the default screen before it is shown.
     */
    public static GraphicsDevice getScreenDevice(Window window) {
        // A window not yet placed on a screen has no graphics configuration, so the default screen
        // is used instead.
        if (window.getGraphicsConfiguration() != null) {
            return window.getGraphicsConfiguration().getDevice();
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }

    public static void copyToClipboard(String text) {
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(text), null);
    }
}
