/*
 * Produces ZPL for a template and sends it through PrintUtils, either from raw ZPL text or from an
 * image. The raw path applies replacements, turns any ^PW, ^LL and ^MN in the input into ^FX
 * comments, and builds setup commands from the template's millimetre sizes converted to dots. It
 * then places that setup after the first ^XA. The image path rotates, resizes and centres the
 * image in a label built by the same setup method with inverted orientation. Both paths finish by
 * inserting the template's text inputs.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.zpl.ZplLabel;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.List;
import java.util.regex.Pattern;

import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public class ZplPrintStrategy implements PrintStrategy {

    private static final java.util.regex.Pattern PATTERN_PW = java.util.regex.Pattern.compile("\\^PW[0-9]+");
    private static final java.util.regex.Pattern PATTERN_LL = java.util.regex.Pattern.compile("\\^LL[0-9]+");
    private static final java.util.regex.Pattern PATTERN_MN = java.util.regex.Pattern.compile("\\^MN[A-Z],[0-9]+");
    private static final java.util.regex.Pattern PATTERN_MN_SINGLE = java.util.regex.Pattern.compile("\\^MN[A-Z]");
    private static final String PATTERN_QUOTE_XA = java.util.regex.Pattern.quote("^XA");


    @Override
    public void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("ZplPrintStrategy.printRaw: len:%s charset:%s", data.length(), template.codepage);

        // Apply replacements before processing commands
        data = T2bReplacement.applyAllReplacements(data, template.replacements);

        // Stripping must run before the setup is inserted, or the generated size and media
        // commands could be matched and commented out as well.
        data = removeSizeCommands(data);

        // A zero-millimetre template size is passed through, and generateLabelSetup writes a width
        // or height only when its dot count is above zero.
        int widthDots = Unit.MM.toDots(template.w, template.printerDpi);
        int heightDots = Unit.MM.toDots(template.h, template.printerDpi);

        // Generate the label setup
        ZplLabel labelSetup = generateLabelSetup(widthDots, heightDots, false, template);
        data = insertSetupCommandsIntoData(data, labelSetup);
        data = Input.insertInputsIntoData(data, template.textInyection);

        PrintUtils.printStringContent(printers, data, template, listener);
    }

    /**
     * Removes duplicated commands: ^PW, ^LL, ^MN
     *
     * @param content The content to be cleaned.
     * @return The cleaned content.
     */

    public static String removeSizeCommands(String content) {
        Log.d("ZplPrintStrategy.removeSizeCommands");
        content = PATTERN_PW.matcher(content).replaceAll("^FX _width");
        content = PATTERN_LL.matcher(content).replaceAll("^FX _height");
        // The two-part ^MN form is replaced first. If the single-letter pattern ran first, ^MNY,24
        // would become "^FX _media_tracking,24" and leave ",24" behind.
        content = PATTERN_MN.matcher(content).replaceAll("^FX _media_tracking");
        content = PATTERN_MN_SINGLE.matcher(content).replaceAll("^FX _media_tracking");
        return content;
    }

    /**
     * Generates the label setup.
     *
     * @param widthDots   The width of the label in dots.
     * @param heightDots  The height of the label in dots.
     * @param zplInvert   Whether to use the inverted print orientation.
     * @param template    The template containing the setup configuration.
     * @return The label setup.
     */
    private ZplLabel generateLabelSetup(int widthDots, int heightDots, boolean zplInvert, T2bTemplate template) {
        ZplLabel label = new ZplLabel();
        if (widthDots > 0)
            label.setWidthDots(widthDots);

        if (heightDots > 0)
            label.setHeightDots(heightDots);

        // Media type 2 with a positive gap selects mark sensing, and type 1 with a positive gap
        // selects non-continuous media. Any other type, or a gap of zero or less, selects
        // continuous paper. The gap is converted from millimetres to dots.
        if (template.mediaType == 2 && template.gap > 0)
            label.setPaperType(ZplLabel.PaperType.MARK_SENSING, Unit.MM.toDots(template.gap, template.printerDpi));
        else if (template.mediaType == 1 && template.gap > 0)
            label.setPaperType(ZplLabel.PaperType.NO_CONTINUOUS, Unit.MM.toDots(template.gap, template.printerDpi));
        else
            label.setPaperType(ZplLabel.PaperType.CONTINUOUS);

        label.setOrientation(zplInvert ? ZplLabel.PrintOrientation.INVERT : ZplLabel.PrintOrientation.NORMAL);

        return label;
    }

    /**
     * Inserts the setup commands into the data.
     *
     * @param data  The main content data.
     * @param setup The setup commands to insert.
     * @return The updated data with the setup commands inserted.
     */
    private static String insertSetupCommandsIntoData(String data, ZplLabel setup) throws Exception {
        String setupCommands = setup.toZplString(false);

        // Only the first ^XA receives the setup, so later labels in the same data get none.
        // Quoting makes ^ match literally rather than as a regex anchor.
        if (data.contains("^XA")) {
            return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + setupCommands.trim());
        }
        // Without any ^XA, the setup is sent as a separate label ahead of the data.
        return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("ZplPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());

        String data = prepareLabelImage(image, template);
        PrintUtils.printStringContent(printers, data, template, listener);
    }

    private String prepareLabelImage(PixelImage image, T2bTemplate template) throws Exception {
        // Rotation happens before sizing, so a derived height follows the rotated image's
        // proportions.
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        int maxWidthDots = template.w == 0 ? Unit.MM.toDots(72, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
        // With no template height, the height keeps the aspect ratio using integer arithmetic: a
        // 400 by 200 image with maxWidthDots 576 gives 200 * 576 / 400 = 288.
        int maxHeightDots = template.h == 0 ? image.getHeight() * maxWidthDots / image.getWidth() : Unit.MM.toDots(template.h, template.printerDpi);
        Log.d("ZplPrintStrategy.prepareLabelImage w:" + maxWidthDots + " h:" + maxHeightDots);

        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);
        PrintUtils.applyImageFilter(newImage, template);

        // Calculate X and Y offsets
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        // The offsets centre the resized image when it is smaller than the label; a 500-dot-wide
        // image on 576 dots gets xOffset (576 - 500) / 2 = 38.
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;
        ZplImage graphics = new ZplHexImage(xOffset, yOffset, newImage);

        // Within this class only the image path passes true for inverted orientation; raw labels
        // use NORMAL.
        String label = generateLabelSetup(maxWidthDots, maxHeightDots, true, template)
                .add(graphics)
                .toZplString(true);

        return Input.insertInputsIntoData(label, template.textInyection);
    }
}
