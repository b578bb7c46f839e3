/*
 * Contract PrintContext uses to send one job to a list of printer sockets, as text or script data
 * or as a pixel image.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintListener;

public interface PrintStrategy {

    void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception;

    void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception;
}
