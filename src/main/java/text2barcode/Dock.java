/*
 * Keeps one lazily created tray controller. install() adds an icon whose menu and click both show
 * the main window; Exit ends the JVM. displayMessage uses the icon when it was installed and falls
 * back to the log when there is no tray, install() was not called, or adding the icon failed.
 */
package text2barcode;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

import text2barcode.components.MainFrame;
import text2barcode.lib.Lang;
import text2barcode.utils.Log;

/**
 * The tray icon: opens the main window and exits the program. Where the system has no tray, the
 * messages go to the log only.
 */
public final class Dock {

    private static Dock instance;
    private TrayIcon trayIcon;

    private Dock() {
    }

    /**
     * Synchronized so that two first calls still create only one instance.
     */
    public static synchronized Dock get() {
        if (instance == null) {
            instance = new Dock();
        }
        return instance;
    }

    public void install() {
        // Leaves trayIcon null, so later messages go to the log.
        if (!SystemTray.isSupported()) {
            Log.d("Dock: the system tray is not supported");
            return;
        }
        PopupMenu menu = new PopupMenu();
        MenuItem open = new MenuItem(Lang.get("dock.open"));
        open.addActionListener(e -> showWindow());
        MenuItem exit = new MenuItem(Lang.get("dock.exit"));
        exit.addActionListener(e -> System.exit(0));
        menu.add(open);
        menu.add(exit);
        trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(Dock.class.getResource("/text2barcode/img/icon.png")),
                "Text2 Barcode", menu);
        trayIcon.setImageAutoSize(true);
        // Activating the icon itself also shows the window, the same as the Open item.
        trayIcon.addActionListener(e -> showWindow());
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException e) {
            Log.e(e);
            // The icon was never added, so it is dropped and displayMessage falls back to the log.
            trayIcon = null;
        }
    }

    private void showWindow() {
        // MainFrame only hides on close when a tray exists, so setVisible brings it back and
        // toFront raises it over other windows.
        MainFrame frame = MainFrame.getInstance();
        frame.setVisible(true);
        frame.toFront();
    }

    public void displayMessage(String caption, String text, TrayIcon.MessageType type) {
        if (trayIcon != null) {
            trayIcon.displayMessage(caption, text, type);
        } else {
            Log.d("Dock: %s: %s", caption, text);
        }
    }
}
