/*
 * Sends template jobs as ESC/POS. Text gets the template replacements, then input insertion, and
 * PrintUtils then wraps it in the template prefix and suffix and compiles it. An image is rotated,
 * scaled to the paper width, filtered and encoded as an ESC/POS bit image before it is sent.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.util.List;

import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public class EscPosPrintStrategy implements PrintStrategy {

    @Override
    public void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("EscPosPrintStrategy.printRaw: len:%s charset:%s", data.length(), template.codepage);
        // Replacements run before inputs are inserted, so they see the data as it arrived, before
        // any input values are added.
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = Input.insertInputsIntoData(data, template.textInyection);
        PrintUtils.printStringContent(printers, data, template, listener);
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("EscPosPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        // INFO: If the template width is 0, 72mm is used, otherwise the template width.
        int maxWidth = (template.w == 0)
                ? Unit.MM.toDots(72.0F, template.printerDpi)
                : Unit.MM.toDots(template.w, template.printerDpi);
        // INFO: maxHeight is dinamically calculated based on the width and image aspect ratio.
        int maxHeight = image.getHeight() * maxWidth / image.getWidth();

        // Height keeps the aspect ratio with integer math, multiplying before dividing: a 400x300
        // image at a width of 576 dots gives 300*576/400 = 432.
        image = image.createResized(maxWidth, maxHeight);

        // Filtering after the resize means grayscale, dithering or thresholding work on the pixels
        // that are actually sent.
        PrintUtils.applyImageFilter(image, template);

        try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            final EscPos esc = new EscPos(baos);
            esc.init();
            esc.write(image,
                    new BitImageConfig(127).setJustification(EscPos.Justification.Left_Default));
            // The encoded image goes in as binary data, so PrintUtils puts it between the compiled
            // prefix and suffix without parsing it as script.
            PrintUtils.printBinaryGraphics(printers, baos.toByteArray(), template, listener);
        }
    }
}
