/*
 * Opens addresses in the desktop browser, logging any failure, and runs external commands,
 * returning their combined output.
 */
package text2barcode.utils;

import java.awt.Desktop;
import java.net.URI;

import juno.io.IOUtils;

public final class Sys {

    private Sys() {
    }

    public static void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Runs a command and returns what it printed, standard error included.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to the end before waiting, so a full pipe cannot stall the process.
        String out = IOUtils.readString(process.getInputStream());
        process.waitFor();
        return out;
    }
}
