/*
 * Builds and runs label print jobs from a template plus either text or binary graphics data. Text
 * is wrapped in the template's prefix and suffix and parsed by LabelContent. The compiled result
 * is then sent either as ESC/POS bytes from XML or as text in the template codepage. Binary data
 * keeps its bytes, and only the prefix and suffix fragments are compiled around it. Printers come
 * from the caller's list plus any that the parsed content declares. Image filtering picks
 * grayscale, dithering or a threshold monochrome pass from template settings.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import juno.util.Strings;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.LabelContent;
import text2barcode.printing.LabelPrintJob;
import text2barcode.printing.PrintListener;
import text2barcode.utils.CharsetUtil;

public class TemplateUtils {

    private TemplateUtils() {

    }

    /**
     * The template's printer comes first, and only when its printer name is non-empty; extras
     * follow. A null template with null or empty extras yields an empty list.
     */
    public static List<PrinterSocket> createJobPrinters(List<PrinterSocket> extraPrinters, T2bTemplate            template) throws Exception {
        ArrayList<PrinterSocket> result = new ArrayList<>();

        if(template != null) {
            // add printer from template
            if (Strings.isNotEmpty(template.printername())) {
                result.add(PrinterSocketFactory.createFromTemplate(template));
            }
        }

        if(extraPrinters != null && !extraPrinters.isEmpty()) {
            result.addAll(extraPrinters);
        }
        
        return result;
    }
    

    public static void printStringContent(List<PrinterSocket> printers, String content, T2bTemplate template, PrintListener listener) throws Exception {
        // Prefix and suffix are joined before parsing, so any printer directives or markup in them
        // are read together with the data as one document.
        content = joinPrefixDataSuffix(template, content);
        LabelContent labelContent = LabelContent.parse(content);
        String compiled = labelContent.compileOutput();
        
        // Caller printers are added before those named inside the content; a null caller list
        // counts as empty.
        LabelPrintJob.Builder builder = new LabelPrintJob.Builder()
                .addPrinters(safeList(printers))
                .addPrinters(labelContent.printerNames)
                .listener(listener);
        
        addCompiledToBuilder(builder, compiled, template);

        builder.build().execute();
    }

    public static void printBinaryGraphics(List<PrinterSocket> printers, byte[] content, T2bTemplate template, PrintListener listener) throws Exception {
        // A mutable copy of the caller list, so printers named in the prefix or suffix are added
        // here and not to the caller's list.
        ArrayList<PrinterSocket> jobPrinters = new ArrayList<PrinterSocket>(safeList(printers));
    
        LabelPrintJob.Builder builder = new LabelPrintJob.Builder()
            .addPrinters(jobPrinters)
            .listener(listener);

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            appendCompiledFragmentAsBytes(baos, template != null ? template.prefix : null, template, jobPrinters);

            // Binary data is written as is between the compiled prefix and suffix; null or empty
            // data leaves only the fragments.
            if(content != null && content.length > 0) {
                baos.write(content);
            }

            appendCompiledFragmentAsBytes(baos, template != null ? template.suffix : null, template, jobPrinters);

            builder.addContent(baos.toByteArray());
            builder.build().execute();
        }
    }


    public static void applyImageFilter(PixelImage image, T2bTemplate template) {
        if (image == null || template == null) {
            return;
        }

        // Type 0 converts to grayscale, 1 applies Floyd-Steinberg dithering and 2 applies a
        // monochrome threshold; any other value leaves the image unchanged.
        switch (template.imageFilterType) {
            case 0:
                image.apply(GrayScale.DEFAULT);
                break;
            case 1:
                image.transform(new FloydSteinbergDithering());
                break;
            case 2: {
                int threshold = resolveThreshold(image, template.imageThreshold);
                image.apply(new MonochromeFilter(threshold));
                break;
            }
        }
    }
    




    private static String joinPrefixDataSuffix(T2bTemplate template, String content) {
        StringBuilder sb = new StringBuilder();

        if (template != null && Strings.isNotEmpty(template.prefix)) {
            sb.append(template.prefix);
        }

        if (content != null) {
            sb.append(content);
        }

        if (template != null && Strings.isNotEmpty(template.suffix)) {
            sb.append(template.suffix);
        }

        return sb.toString();
    }


    private static void addCompiledToBuilder(LabelPrintJob.Builder builder, String compiled, T2bTemplate template) throws Exception {
        // If parsing finds ESC/POS documents, their written bytes are sent; otherwise the compiled
        // text itself is sent in the template codepage, which is null when there is no template.
        EscPosXmlParse xml = EscPosXmlParse.parseXml(compiled, false);

        if (!xml.documents.isEmpty()) {
            try (ByteArrayOutputStream tmp = new ByteArrayOutputStream()) {
                xml.writeTo(tmp);
                builder.addContent(tmp.toByteArray());
            }
        } else {
            builder.addContent(compiled, template != null ? template.codepage : null);
        }
    }

    private static void appendCompiledFragmentAsBytes(ByteArrayOutputStream out, String fragment, T2bTemplate template, List<PrinterSocket> jobPrinters) throws Exception {
        // A null or empty fragment writes nothing and adds no printers.
        if (Strings.isEmpty(fragment)) {
            return;
        }

        LabelContent labelContent = LabelContent.parse(fragment);
        String compiled = labelContent.compileOutput();

        if (labelContent.printerNames != null && !labelContent.printerNames.isEmpty()) {
            jobPrinters.addAll(labelContent.printerNames);
        }

        out.write(compileToBytes(compiled, template));
    }

    /**
     * Makes the same XML-or-text choice as addCompiledToBuilder but returns bytes, so fragments
     * can be joined with binary data in one stream.
     */
    private static byte[] compileToBytes(String compiled, T2bTemplate template) throws Exception {
        EscPosXmlParse xml = EscPosXmlParse.parseXml(compiled, false);

        if (!xml.documents.isEmpty()) {
            try (ByteArrayOutputStream tmp = new ByteArrayOutputStream()) {
                xml.writeTo(tmp);
                return tmp.toByteArray();
            }
        }

        return CharsetUtil.toBytes(compiled, template != null ? template.codepage : null);
    }

    private static int resolveThreshold(PixelImage image, int templateThreshold) {
        // Values from 1 to 255 are used as given, so 128 stays 128. Zero, negatives or anything
        // above 255, such as 300, fall back to an Otsu threshold computed from the image.
        if (templateThreshold >= 1 && templateThreshold <= 255) {
            return templateThreshold;
        }

        return PixelImage.calculateOtsuThreshold(image);
    }



    /**
     * Returns the given list itself when it is non-null, so callers never have to check for null.
     */
    private static <T> List<T> safeList(List<T> list) {
        return (list != null) ? list : Collections.emptyList();
    }  

}
