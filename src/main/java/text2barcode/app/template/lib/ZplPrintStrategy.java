package text2barcode.app.template.lib;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.ZplLabel;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.regex.Pattern;

import text2barcode.app.printer.Input;
import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.template.models.T2bReplacement;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.utils.Log;

/**
 * Builds ZPL jobs. The data's own width, length and media tracking are swapped for comment
 * commands, and setup from the template is inserted.
 */
public class ZplPrintStrategy extends GenericPrintStrategy {

    // Patterns to identify ZPL commands
    private static final Pattern PATTERN_PW = Pattern.compile("\\^PW[0-9]+");                   // Print Width (pixeles)
    private static final Pattern PATTERN_LL = Pattern.compile("\\^LL[0-9]+");                   // Label Length (pixeles)
    private static final Pattern PATTERN_MN = Pattern.compile("\\^MN[A-Z],[0-9]+");             // Media Tracking (con número)
    private static final Pattern PATTERN_MN_SINGLE = Pattern.compile("\\^MN[A-Z]");
    private static final String PATTERN_QUOTE_XA = Pattern.quote("^XA");                        // Inicio de Label (ZPL)

    @Override
    protected String prepareLabelRaw(String data, T2bTemplate template) throws Exception {
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = removeSizeCommands(data);

        // Calculate label width and height in dots
        int widthDots = Unit.MM.toDots(template.w, template.printerDpi);
        int heightDots = Unit.MM.toDots(template.h, template.printerDpi);

        // Raw data keeps NORMAL orientation, while printGraphics passes true for INVERT.
        ZplLabel labelSetup = generateLabelSetup(widthDots, heightDots, false, template);
        data = insertSetupCommandsIntoData(data, labelSetup);

        return Input.insertInputsIntoData(data, template.textInyection);
    }

    public static String removeSizeCommands(String content) {
        Log.d("ZplPrintStrategy.removeSizeCommands");
        // Replaced with comment commands rather than deleted, so the template's size is the one in
        // effect.
        content = PATTERN_PW.matcher(content).replaceAll("^FX _width");
        content = PATTERN_LL.matcher(content).replaceAll("^FX _height");
        // The "^MNx,n" form must be replaced before the single form, or "^MNY,10" would leave
        // ",10" after the comment.
        content = PATTERN_MN.matcher(content).replaceAll("^FX _media_tracking");
        content = PATTERN_MN_SINGLE.matcher(content).replaceAll("^FX _media_tracking");
        return content;
    }

    /**
     * Method to generate the label setup with appropriate width, height, paper type and orientation.
     * If width or height are zero, they are not set.
     *
     * @return ZplLabel object with applied settings
     */
    private ZplLabel generateLabelSetup(int widthDots, int heightDots, boolean zplInvert, T2bTemplate template) {
        ZplLabel label = new ZplLabel();

        // Configure the label width if greater than 0
        if (widthDots > 0) {
            label.setWidthDots(widthDots);
        }

        // Configure the label height if greater than 0
        if (heightDots > 0) {
            label.setHeightDots(heightDots);
        }

        // Configure the paper type and gap based on the media type
        if (template.mediaType == 2 && template.gap > 0) {  // MARK_SENSING
            // The gap is given in mm and converted to dots at the printer's dpi.
            label.setPaperType(ZplLabel.PaperType.MARK_SENSING, Unit.MM.toDots(template.gap, template.printerDpi)); // MARK_SENSING
        } else if (template.mediaType == 1 && template.gap > 0) {  // NO_CONTINUOUS
            label.setPaperType(ZplLabel.PaperType.NO_CONTINUOUS, Unit.MM.toDots(template.gap, template.printerDpi)); // Sin papel continuo con gap
        } else {
            label.setPaperType(ZplLabel.PaperType.CONTINUOUS); // CONTINUOUS
        }

        // Set the orientation to invert if necessary for graphic printing
        label.setOrientation(zplInvert ? ZplLabel.PrintOrientation.INVERT : ZplLabel.PrintOrientation.NORMAL);

        return label;
    }

    private static String insertSetupCommandsIntoData(String data, ZplLabel setup) throws Exception {
        String setupCommands = setup.toZplString(false);

        // Verificar si existe '^XA' y agregar comandos debajo
        if (data.contains("^XA")) {
            return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + setupCommands.trim());
        }

        // Si no existe '^XA', agregar al principio del contenido junto con '^XZ'
        return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
    }

    /**
     * Prints a PixelImage to the printer using the specified template.
     *
     * @param image The image to be printed.
     * @param template The template containing label dimensions and other settings.
     * @throws Exception If an error occurs during printing.
     */
    @Override
    public void printGraphics(PrintExecutor executor, PixelImage image, T2bTemplate template) throws Exception {
        Log.d("ZplPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());

        StringBuilder contentBuilder = new StringBuilder();

        appendIfNotEmpty(contentBuilder, template.prefix);
        contentBuilder.append(prepareLabelImage(image, template));
        appendIfNotEmpty(contentBuilder, template.suffix);

        // Sent as text in template.codepage through execute, unlike TSPL, which sends bytes.
        executor.execute(contentBuilder.toString(), template.codepage);
    }

    /**
     * Prepares the image by resizing, transforming, and centering it on the label.
     */
    private String prepareLabelImage(PixelImage image, T2bTemplate template) throws Exception {
        // Rotation happens before sizing, so the rotated dimensions drive the aspect ratio.
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        // Definir maxWidthDots como Unit.MM.toDots(72, template.printerDpi) si template.w == 0.0F
        int maxWidthDots = (template.w == 0) ? Unit.MM.toDots(72, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
        // Integer math truncates. A 400x200 image at 576 dots wide gets 288 dots high.
        int maxHeightDots = (template.h == 0) ? image.getHeight() * maxWidthDots / image.getWidth() : Unit.MM.toDots(template.h, template.printerDpi);
        Log.d("ZplPrintStrategy.prepareLabelImage w:" + maxWidthDots + " h:" + maxHeightDots);
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);

        // Apply dithering and grayscale
        if (template.imageFilterType == 1) {  // Floyd-Steinberg
            newImage.transform(new FloydSteinbergDithering());
        }
        else if (template.imageFilterType == 0) { // Grayscale
            newImage.apply(GrayScale.DEFAULT);
        }
        else if (template.imageFilterType == 2) { // Monochrome - Umbralizacion de la imagen
            int otsuThreshold = (template.imageThreshold > 0 && template.imageThreshold <= 255)
                    ? template.imageThreshold
                    : PixelImage.calculateOtsuThreshold(newImage);

            MonochromeFilter filter = new MonochromeFilter(otsuThreshold);
            newImage.apply(filter);
        }
        // Calculate the offset to center the image on the label
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;

        ZplImage graphics = new ZplHexImage(xOffset, yOffset, newImage);
        String label = generateLabelSetup(maxWidthDots, maxHeightDots, true, template).add(graphics).toZplString(true);
        // Inputs are inserted into the generated image label as well.
        return Input.insertInputsIntoData(label, template.textInyection);
    }
}
