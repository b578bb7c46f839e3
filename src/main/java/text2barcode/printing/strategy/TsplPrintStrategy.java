package text2barcode.printing.strategy;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.tspl.elements.TsplImage;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public class TsplPrintStrategy implements PrintStrategy {

    private static final Pattern PATTERN_TSPL_SIZE = Pattern.compile("(?m)^\\s*SIZE\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    private static final Pattern PATTERN_TSPL_GAP = Pattern.compile("(?m)^\\s*GAP\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    private static final Pattern PATTERN_TSPL_BLINE = Pattern.compile("(?m)^\\s*BLINE\\b.*$");

    @Override
    public void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("TsplPrintStrategy.printRaw: len:%s charset:%s", data.length(), template.codepage);

        // Apply replacements before processing commands
        data = T2bReplacement.applyAllReplacements(data, template.replacements);


        // Must run after replacements, so SIZE lines they introduce are also neutralised, and
        // before the setup is prepended, so the generated SIZE and GAP survive.
        data = removeSizeCommands(data);

        float widthMM = template.w;
        float heightMM = template.h;

        // Generate the label setup
        TsplLabel setupCommands = generateLabelSetup(widthMM, heightMM, template);

        data = insertSetupCommandsIntoData(data, setupCommands);
        data = Input.insertInputsIntoData(data, template.textInyection);

        PrintUtils.printStringContent(printers, data, template, listener);
    }

    /**
     * Removes duplicated commands: SIZE, GAP, BLINE
     *
     * @param content The content to be cleaned.
     * @return The cleaned content.
     */
    public static String removeSizeCommands(String content) {
        Log.d("TsplPrintStrategy", "removeSizeCommands");
        // Only whole lines giving both values in mm match. SIZE or GAP written in inches or dots
        // is kept.
        content = PATTERN_TSPL_SIZE.matcher(content).replaceAll("; _size");
        content = PATTERN_TSPL_GAP.matcher(content).replaceAll("; _gap");
        content = PATTERN_TSPL_BLINE.matcher(content).replaceAll("; _bline");
        return content;
    }

    /**
     * Generates the label setup.
     *
     * @param widthMM  The width of the label in millimeters.
     * @param heightMM The height of the label in millimeters.
     * @param template The template containing the setup configuration.
     * @return The label setup.
     */
    private TsplLabel generateLabelSetup(float widthMM, float heightMM, T2bTemplate template) throws Exception {
        TsplLabel label = new TsplLabel();
        // A width or height of 0 or less leaves that size out of the setup.
        if (widthMM > 0)
            label.setWidth(widthMM);

        if (heightMM > 0)
            label.setHeight(heightMM);

        label.setSizeUnits(Unit.MM);

        // mediaType 2 uses the setGap overload with the extra true flag, and mediaType 1 the plain
        // one. Any other type, or a gap of 0 or less, gives continuous media.
        if (template.mediaType == 2 && template.gap > 0)
            label.setGap(template.gap, 0.0f, true, Unit.MM);
        else if (template.mediaType == 1 && template.gap > 0)
            label.setGap(template.gap, 0.0f, Unit.MM);
        else
            label.setContinuous();

        return label;
    }

    /**
     * Inserts the setup commands into the data.
     *
     * @param data  The main content data.
     * @param setup The setup commands to insert.
     * @return The updated data with the setup commands inserted.
     */
    private static String insertSetupCommandsIntoData(String data, TsplLabel setup) throws Exception {
        String setupCommands = setup.toTsplString();
        return setupCommands.trim() + "\nCLS\n" + data;
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("TsplPrintStrategy", "printGraphics");
        // Missing width defaults to 72 mm, and missing height keeps the image aspect. For example,
        // an 800x400 image at 72 mm gets 36 mm.
        float widthMM = template.w == 0 ? 72 : template.w;
        float heightMM = template.h == 0 ? image.getHeight() * widthMM / image.getWidth() : template.h;

        int maxWidthDots = Unit.MM.toDots(widthMM, template.printerDpi);
        int maxHeightDots = Unit.MM.toDots(heightMM, template.printerDpi);
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);
        PrintUtils.applyImageFilter(newImage, template);

        // Calculate X and Y offsets
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;


        TsplLabel label = generateLabelSetup(widthMM, heightMM, template)
                .addTsplCommand("CODEPAGE 1252")
                .setCopies(1);

        label.add(new TsplImage(xOffset, yOffset, newImage));

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            label.writeTo(baos);
            baos.write("\n".getBytes());

            PrintUtils.printBinaryGraphics(printers, baos.toByteArray(), template, listener);
        }
    }
}
