package text2barcode.shedule;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

import text2barcode.components.AdvertisingDialog;
import text2barcode.components.MainFrame;
import text2barcode.config.LicenseConfig;

/**
 * Shows the advertisement over the main window while the free version is in use.
 */
public class AdvertisingTask extends TimerTask {

    @Override
    public void run() {
        if (LicenseConfig.get().canTry()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = MainFrame.getInstance();
            new AdvertisingDialog(frame, true).showDialog(frame);
        });
    }
}
