package text2barcode;

import javax.swing.SwingUtilities;

import text2barcode.components.MainFrame;
import text2barcode.components.WelcomeDialog;
import text2barcode.config.AppData;
import text2barcode.db.Pref;
import text2barcode.service.WebPrintServer;
import text2barcode.shedule.Shedules;
import text2barcode.ui.UI;

/**
 * Starts the program: the main window, the tray icon, the scheduled tasks and, when set to, the
 * web print server; the welcome dialog opens until the user turns it off.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            UI.init();
            if (AppData.get().webAutoRun) {
                WebPrintServer.getInstance().start();
            }
            MainFrame frame = MainFrame.getInstance();
            Dock.get().install();
            frame.setVisible(true);
            new Shedules().scheduleTasks();
            if (Pref.user().getBoolean("welcomeRememberWhenOpening", true)) {
                new WelcomeDialog(frame, true).showDialog(frame.getRootPane());
            }
        });
    }
}
