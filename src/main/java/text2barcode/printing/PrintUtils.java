package text2barcode.printing;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import juno.util.Strings;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.utils.CharsetUtil;

/**
 * Static helpers that turn templates, scripts and raw bytes into print jobs. Each public print
 * method builds and runs one job.
 */
public final class PrintUtils {

    private PrintUtils() {
    }

    /**
     * Creates a list of printer sockets for a print job.
     * <p>
     * It combines the printer defined in the template (if it has a printer name)
     * with any additional printers provided in the 'extraPrinters' list.
     *
     * @param extraPrinters Additional printers, may be {@code null}.
     * @param template      The template from which to create the printer, may be {@code null}.
     * @return A new list of {@link PrinterSocket} containing all printers for
     * the job.
     * @throws Exception If the template printer cannot be created.
     */
    public static List<PrinterSocket> createJobPrinters(List<PrinterSocket> extraPrinters, T2bTemplate template) throws Exception {
        // The template printer comes first, then the extras. A new socket is created on every
        // call, and the returned list is always new and mutable.
        List<PrinterSocket> r = new ArrayList<>();
        if (template != null && !Strings.isBlank(template.printername())) {
            r.add(PrinterSocketFactory.createFromTemplate(template));
        }
        if (extraPrinters != null && !extraPrinters.isEmpty()) {
            r.addAll(extraPrinters);
        }
        return r;
    }

    /**
     * Prints a text string to printers with a given template. The template
     * prefix and suffix are added around the data and the result is compiled
     * as a print script.
     *
     * @param printers The printer endpoints.
     * @param data     The string data to print.
     * @param template The template to use for formatting.
     * @throws Exception If an error occurs during printing.
     */
    public static void printStringContent(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
        Objects.requireNonNull(printers, "printers");
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(template, "template");

        String content = joinPrefixDataSuffix(template, data);
        Charset charset = CharsetUtil.tryResolve(template.codepage);

        PrintJob.Builder b = new PrintJob.Builder().addPrinters(printers).listener(listener);

        addCompiledContentToBuilder(b, content, charset);

        b.build().execute();
    }

    /**
     * Prints binary data between the compiled template prefix and suffix.
     *
     * @param printers The list of {@link PrinterSocket} to which the job will
     *                 be sent.
     * @param data     The binary data to print, may be {@code null} or empty.
     * @param template The template providing prefix, suffix and codepage.
     * @throws Exception If an error occurs during printing.
     */
    public static void printBinaryGraphics(List<PrinterSocket> printers, byte[] data, T2bTemplate template, PrintListener listener) throws Exception {
        Objects.requireNonNull(printers, "printers");
        Objects.requireNonNull(template, "template");

        Charset charset = CharsetUtil.tryResolve(template.codepage);

        PrintJob.Builder b = new PrintJob.Builder().addPrinters(printers).listener(listener);

        // Use a byte stream for binary mixing.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // 1. Append compiled Prefix (as bytes)
            appendCompiledFragmentAsBytes(baos, template.prefix, charset, b);

            // 2. Append Raw Binary Data
            if (data != null && data.length > 0) {
                baos.write(data);
            }

            // 3. Append compiled Suffix (as bytes)
            appendCompiledFragmentAsBytes(baos, template.suffix, charset, b);

            // 4. Push bytes to builder as byte array
            b.addContent(baos.toByteArray());
            b.build().execute();
        }
    }

    /**
     * Apply the filter type specified in the template.
     *
     * @param image    The {@link PixelImage} to which the filter will be applied.
     * @param template The template containing the filter configuration.
     */
    public static void applyImageFilter(PixelImage image, T2bTemplate template) {
        if (image == null || template == null) {
            return;
        }
        // Only types 0, 1 and 2 change the image. Any other value leaves it untouched.
        switch (template.imageFilterType) {
            case 0: { // Grayscale
                image.apply(GrayScale.DEFAULT);
                break;
            }
            case 1: { // Floyd-Steinberg dithering
                image.transform(new FloydSteinbergDithering());
                break;
            }
            case 2: { // Simple MonochromeFilter with adjustable threshold
                image.apply(new MonochromeFilter(resolveThreshold(image, template.imageThreshold)));
                break;
            }
            default: {
                break; // No filter to apply for type or invalid index
            }
        }
    }

    /**
     * Low-level print handler. Does not interpret {@link T2bTemplate} fields.
     *
     * @param content Script or Raw data.
     * @param charset Name of the charset to be used.
     * @param sockets Printer endpoints.
     */
    public static void printCompiled(String content, String charset, Collection<PrinterSocket> sockets) throws Exception {
        Objects.requireNonNull(content, "content");
        Objects.requireNonNull(sockets, "sockets");

        Charset cs = CharsetUtil.tryResolve(charset);
        PrintJob.Builder b = new PrintJob.Builder().addPrinters(sockets);

        addCompiledContentToBuilder(b, content, cs);

        b.build().execute();
    }

    public static void printCompiled(String content, String charset, PrinterSocket... sockets) throws Exception {
        printCompiled(content, charset, toList(sockets));
    }

    /**
     * Low-level print handler. Assume content is ready to send.
     *
     * @param content A byte array containing the entire document.
     * @param sockets Printer endpoints.
     */
    public static void printByteArray(byte[] content, Collection<PrinterSocket> sockets) throws Exception {
        Objects.requireNonNull(content, "content");
        Objects.requireNonNull(sockets, "sockets");

        new PrintJob.Builder().addPrinters(sockets)
                .addContent(content)
                .build()
                .execute();
    }

    public static void printByteArray(byte[] content, PrinterSocket... sockets) throws Exception {
        printByteArray(content, toList(sockets));
    }

    /**
     * Blank prefix or suffix is left out. The result is compiled as one script, so directives in
     * the prefix also cover the data.
     */
    private static String joinPrefixDataSuffix(T2bTemplate template, String data) {
        StringBuilder sb = new StringBuilder();

        if (!Strings.isBlank(template.prefix)) {
            sb.append(template.prefix);
        }

        if (data != null) {
            sb.append(data);
        }

        if (!Strings.isBlank(template.suffix)) {
            sb.append(template.suffix);
        }
        return sb.toString();
    }

    /**
     * Compiles the script, adds the printers it names and its output to the builder.
     */
    private static void addCompiledContentToBuilder(PrintJob.Builder b, String content, Charset charset) throws Exception {
        PrintScript script = PrintScript.parse(content);
        String compiled = script.compileOutput();

        // A script may name its own printers. These are added to the ones the caller passed, so
        // one job can reach more printers than requested.
        if (script.printerNames != null && !script.printerNames.isEmpty()) {
            b.addPrinters(script.printerNames);
        }
        // If the compiled output holds EscPos XML documents, their bytes are sent. Otherwise the
        // text is encoded with the template charset.
        byte[] xmlBytes = compileToBytesIfXmlElseNull(compiled);
        if (xmlBytes != null) {
            b.addContent(xmlBytes);
        } else {
            b.addContent(compiled, charset);
        }
    }

    private static void appendCompiledFragmentAsBytes(ByteArrayOutputStream out, String fragment, Charset charset,
            PrintJob.Builder b) throws Exception {
        if (Strings.isBlank(fragment)) {
            return;
        }
        PrintScript script = PrintScript.parse(fragment);
        String compiled = script.compileOutput();
        // Printer names found in the prefix or suffix are added to the job's printers.
        if (script.printerNames != null && !script.printerNames.isEmpty()) {
            b.addPrinters(script.printerNames);
        }
        byte[] xmlBytes = compileToBytesIfXmlElseNull(compiled);
        if (xmlBytes != null) {
            out.write(xmlBytes);
        } else {
            out.write(CharsetUtil.toBytes(compiled, charset));
        }
    }

    /**
     * If {@code compiled} contains an EscPos xml, returns its byte content.
     * Otherwise returns {@code null}.
     */
    private static byte[] compileToBytesIfXmlElseNull(String compiled) throws Exception {
        EscPosXmlParse xml = EscPosXmlParse.parseXml(compiled, false);
        if (xml.documents != null && !xml.documents.isEmpty()) {
            try (ByteArrayOutputStream tmp = new ByteArrayOutputStream()) {
                xml.writeTo(tmp);
                return tmp.toByteArray();
            }
        }
        return null;
    }

    /**
     * Returns the template threshold when it is within 1..255, otherwise the
     * Otsu threshold of the image.
     */
    private static int resolveThreshold(PixelImage image, int templateThreshold) {
        // Out-of-range values, such as 0 or 256, fall back to the image's own Otsu threshold. A
        // value of 128 is used as given.
        if (templateThreshold < 1 || templateThreshold > 255) {
            return PixelImage.calculateOtsuThreshold(image);
        }
        return templateThreshold;
    }

    /**
     * Copies the varargs into a mutable list. A null array is rejected, but null elements are
     * kept.
     */
    private static List<PrinterSocket> toList(PrinterSocket... sockets) {
        Objects.requireNonNull(sockets, "sockets");
        List<PrinterSocket> r = new ArrayList<>(sockets.length);
        for (PrinterSocket s : sockets) {
            r.add(s);
        }
        return r;
    }

    /**
     * Demo that writes a ZPL label to standard output. Its ^CI28 selects UTF-8 on the printer,
     * which matches the charset passed to addContent.
     */
    public static void main(String[] args) throws Exception {
        PrinterSocket defaultPrinter = new OutputStreamPrinter(System.out);

        PrintScript labelContent = PrintScript.parse(
                "^XA\n"
                + "^MNN\n"
                + "^PW609\n"
                + "^LL403\n"
                + "^PON\n"
                + "^CI28\n"
                + "^FO38,30^GB545,349,5^FS\n"
                + "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n"
                + "^FO170,100^A0N,33,33^FH^FD$ Dollar - \u20ac Euro^FS\n"
                + "^FO170,130^A0N,33,33^FH^FDL Lambda - \u00a5 Yen^FS\n"
                + "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n"
                + "^FO150,210^A0N,33,33^FH^FD\u00f1 \u00e1 \u00e9 \u00ed \u00f3 \u00fa characters^FS\n"
                + "^BY2,2,44^FO90,280^BCN,,Y,N\n"
                + "^FD123456789012^FS\n"
                + "^FO465,20^BQN,2,4\n"
                + "^FH\\^FDLA,123456789012^FS\n"
                + "^PQ1,0,1,Y\n"
                + "^XZ\n");
        new PrintJob.Builder()
                .addPrinter(defaultPrinter)
                .addPrinters(labelContent.printerNames)
                .addContent(labelContent.compileOutput(), "UTF-8")
                .build()
                .execute();
    }
}
