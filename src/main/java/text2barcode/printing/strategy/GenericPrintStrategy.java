/*
 * Print strategy for text only. Raw data gets the template replacements, then input insertion,
 * then prefix, suffix and script compilation through PrintUtils, the same as the ESC/POS strategy,
 * while every image request fails.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public class GenericPrintStrategy implements PrintStrategy {

    @Override
    public void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("GenericPrintStrategy.printRaw: len:%s charset:%s", data.length(), template.codepage);
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = Input.insertInputsIntoData(data, template.textInyection);
        PrintUtils.printStringContent(printers, data, template, listener);
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("GenericPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
        // Every image job ends here after logging its size, so PDF and image print modes need a
        // template whose strategy supports graphics.
        throw new UnsupportedOperationException("Generic mode does not support images");
    }
}
