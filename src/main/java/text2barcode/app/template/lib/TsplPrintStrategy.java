/*
 * Builds TSPL print jobs for a template in two ways. For raw text, it applies the template's
 * replacements, turns any SIZE, GAP or BLINE lines into comments, prepends setup derived from the
 * template followed by CLS, and then inserts the template inputs. For an image, it scales and
 * filters the picture to the label size in dots and centers it. It then sends prefix, label and
 * suffix as one byte array.
 */
package text2barcode.app.template.lib;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.tspl.elements.TsplImage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import text2barcode.app.printer.Input;
import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.template.models.T2bReplacement;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.utils.Log;

public class TsplPrintStrategy extends GenericPrintStrategy {

    /**
     * Each pattern is multiline and matches a whole line. SIZE and GAP lines are replaced only
     * when both values are in mm: "SIZE 50 mm, 30 mm" becomes "; _size", while "SIZE 2,1" is left
     * as written. Any line starting with BLINE is replaced.
     */
    private static final Pattern PATTERN_TSPL_SIZE = Pattern.compile("(?m)^\\s*SIZE\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    private static final Pattern PATTERN_TSPL_GAP = Pattern.compile("(?m)^\\s*GAP\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    private static final Pattern PATTERN_TSPL_BLINE = Pattern.compile("(?m)^\\s*BLINE\\b.*$"); // Línea completa

    @Override
    protected String prepareLabelRaw(String data, T2bTemplate template) throws Exception {
        // Replacements run before the size lines are stripped, so a SIZE line produced by a
        // replacement is also turned into a comment.
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = removeSizeCommands(data);

        float widthMM = (float) template.w;
        float heightMM = (float) template.h;

        TsplLabel setupCommands = generateLabelSetup(widthMM, heightMM, template);
        data = insertSetupCommandsIntoData(data, setupCommands);

        return Input.insertInputsIntoData(data, template.textInyection);
    }

    /**
     * @return contenido sin SIZE, GAP o BLINE
     */
    public static String removeSizeCommands(String content) {
        Log.d("TsplPrintStrategy", "removeSizeCommands");
        // Reemplazar líneas TSPL con los comentarios
        content = PATTERN_TSPL_SIZE.matcher(content).replaceAll("; _size");     // Eliminar SIZE
        content = PATTERN_TSPL_GAP.matcher(content).replaceAll("; _gap");       // Eliminar GAP
        content = PATTERN_TSPL_BLINE.matcher(content).replaceAll("; _bline");   // Eliminar BLINE

        return content;
    }

    private TsplLabel generateLabelSetup(float widthMM, float heightMM, T2bTemplate template) throws Exception {
        TsplLabel label = new TsplLabel();
        // A zero or negative dimension leaves that side unset on the label.
        if (widthMM > 0) {
            label.setWidth(widthMM);
        }
        if (heightMM > 0) {
            label.setHeight((float)heightMM);
        }
        label.setSizeUnits(Unit.MM);

        // A gap is written only when it is positive. mediaType 2 uses the setGap overload with the
        // true flag and mediaType 1 uses the plain overload. Every other case, including mediaType
        // 1 with a gap of 0, sets continuous media.
        if (template.mediaType == 2 && template.gap > 0.0F) {
            label.setGap((float)template.gap, 0, true, Unit.MM);
        }
        else if (template.mediaType == 1 && template.gap > 0.0F) {
            label.setGap((float)template.gap, 0.0F, Unit.MM);
        }
        else
            label.setContinuous();

        return label;
    }

    private static String insertSetupCommandsIntoData(String data, TsplLabel setup) throws Exception {
        // The setup is trimmed and followed by CLS on its own line, so the template data starts
        // after the image buffer is cleared.
        String setupCommands = setup.toTsplString();

        // Insertar al inicio
        return setupCommands.trim() + "\nCLS\n" + data;
    }

    @Override
    public void printGraphics(PrintExecutor executor, PixelImage image, T2bTemplate template) throws Exception {
        Log.d("TsplPrintStrategy", "printGraphics");

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            writeToOutputStream(baos, template.prefix, template.codepage, executor);

            prepareLabelImage(baos, image, template);

            writeToOutputStream(baos, template.suffix, template.codepage, executor);

            executor.print(baos.toByteArray());
        }
    }

    private void prepareLabelImage(OutputStream out, PixelImage image, T2bTemplate template) throws Exception {
        // A width of 0 defaults to 72 mm, and a height of 0 keeps the image's aspect ratio. For
        // example, a 400 by 200 pixel image gives 72 mm by 36 mm, and both values are then
        // converted to dots at printerDpi.
        float widthMM = (template.w == 0) ? 72.0f : template.w;  // Default width if 0
        float heightMM = (template.h == 0) ? (image.getHeight() * widthMM / image.getWidth()) : template.h; // Proportional scaling if height is 0

        int maxWidthDots = Unit.MM.toDots(widthMM, template.printerDpi);
        int maxHeightDots = Unit.MM.toDots(heightMM, template.printerDpi);
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);

        // Apply dithering and grayscale
        if (template.imageFilterType == 1) {  // Floyd-Steinberg
            newImage.transform(new FloydSteinbergDithering());
        }
        else if (template.imageFilterType == 0) { // Grayscale
            newImage.apply(GrayScale.DEFAULT);
        }
        else if (template.imageFilterType == 2) { // Monochrome - Umbralizacion de la imagen
            // A threshold from 1 to 255 is used as given; 0 or any out-of-range value falls back
            // to an Otsu threshold computed from the resized image. Filter types other than 0, 1
            // and 2 leave the image unfiltered.
            int otsuThreshold = (template.imageThreshold > 0 && template.imageThreshold <= 255)
                    ? template.imageThreshold
                    : PixelImage.calculateOtsuThreshold(newImage);

            MonochromeFilter filter = new MonochromeFilter(otsuThreshold);
            newImage.apply(filter);
        }
        // These offsets center the image when the resized image is smaller than the label area in
        // dots; integer division drops any half dot.
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;

        TsplLabel label = generateLabelSetup(widthMM, heightMM, template)
                .addTsplCommand("CODEPAGE 1252")
                .setCopies(1);

        label.add(new TsplImage(xOffset, yOffset, newImage));

        label.writeTo(out);
        out.write("\n".getBytes());
    }
}
