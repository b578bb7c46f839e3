/*
 * Prints templates for ESC/POS printers. Raw text goes through the inherited printRaw, while
 * images are rotated, scaled to the print width, filtered and encoded as ESC/POS bit-image
 * commands. printGraphics puts the compiled prefix bytes, the encoded image and the compiled
 * suffix bytes in one in-memory buffer and sends it in a single executor.print call, so the three
 * parts form one job.
 */
package text2barcode.app.template.lib;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import juno.util.Strings;

import text2barcode.app.printer.Input;
import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.template.models.T2bReplacement;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.utils.Log;

public class EscPosPrintStrategy extends GenericPrintStrategy {
    @Override
    protected String prepareLabelRaw(String data, T2bTemplate template) {
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = Input.insertInputsIntoData(data, template.textInyection);
        return data;
    }

    public static void appendIfNotEmpty(StringBuilder contentBuilder, String text) {
        if (Strings.isNotEmpty(text)) contentBuilder.append(text);
    }


    @Override
    public void printGraphics(PrintExecutor executor, PixelImage image, T2bTemplate template) throws Exception {
        Log.d("EscPosPrintStrategy.printGraphics: w:"+image.getWidth()+" h:"+image.getHeight());
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The prefix and suffix are compiled by the executor and encoded in the template
            // codepage, while the image bytes come straight from EscPos.
            writeToOutputStream(baos, template.prefix, template.codepage, executor);
            prepareLabelImage(baos, image, template);
            writeToOutputStream(baos, template.suffix, template.codepage, executor);
            executor.print(baos.toByteArray());
        }
    }

    private void prepareLabelImage(OutputStream baos, PixelImage image, T2bTemplate template) throws IOException {
        // Rotation happens before scaling, so the target width applies to the rotated image.
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        // Without a configured width, a 72 mm print area is assumed
        int dots = (template.w == 0) ? Unit.MM.toDots(72.0f, template.printerDpi)
                                     : Unit.MM.toDots(template.w, template.printerDpi);
        // Keeps the aspect ratio using integer math: if dots is 576 and the image is 800x600,
        // newHeight is 576*600/800 = 432.
        int newHeight = dots * image.getHeight() / image.getWidth();

        image = image.createResized(dots, newHeight);
        // Filter type 0 gives grayscale, 1 gives error-diffusion dithering and 2 gives a
        // black/white threshold; any other value leaves the scaled image unfiltered.
        if (template.imageFilterType == 1) {
            image.transform(new FloydSteinbergDithering());
        } else if (template.imageFilterType == 0) {
            image.apply(GrayScale.DEFAULT);
        } else if (template.imageFilterType == 2) {
            // A threshold from 1 to 255 is used as given; 0, negative values or values above 255
            // fall back to Otsu's threshold computed from the scaled image, so 128 stays 128 but
            // 300 is replaced.
            int threshold = (template.imageThreshold > 0 && template.imageThreshold <= 255) ? template.imageThreshold
                                                                                             : PixelImage.calculateOtsuThreshold(image);
            image.apply(new MonochromeFilter(threshold));
        }

        // EscPos writes into the same buffer, so its init and image commands land after the prefix
        // and before the suffix.
        EscPos esc = new EscPos(baos);
        esc.init();
        esc.write(image, new BitImageConfig(127)
            .setJustification(EscPos.Justification.Left_Default));
    }
}
