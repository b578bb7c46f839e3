/*
 * Turns label text into printable output plus the printing directives it carries. parse first
 * collects the inputs from the raw text. It then runs four extractors in a fixed order, each
 * taking the text the previous one returned. One removes printer-name lines, one removes a single
 * IP-and-port pair, one removes RESIZE lines, and the last swaps label-format lines for the stored
 * format code. The result is an immutable holder, and compileOutput later fills in the inputs and
 * applies the last resize.
 */
package text2barcode.printing;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.zpl.ZplResize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Lists;

import text2barcode.model.T2bLabelCsv;
import text2barcode.ui.printer.Input;
import text2barcode.utils.Log;
import text2barcode.utils.Utils;

public class LabelContent {
    /**
     * Shared instance with empty content and four empty lists.
     */
    public static final LabelContent EMPTY = new LabelContent("", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

    /**
     * Accepts only the all-lowercase or all-uppercase keyword; since . does not cross a line
     * break, the match runs to the end of that line.
     */
    private static final Pattern PATTERN_PRINTER_NAME = Pattern.compile("(printername|PRINTERNAME):.+");
    private static final Pattern PATTERN_IP_PORT = Pattern.compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b((\\r\\n)|(\\n))(\\d+)");
    /**
     * The unescaped . matches any single character, so "RESIZE 0.75" matches as 0, any char, 75;
     * at least one digit is needed on each side of it.
     */
    private static final Pattern PATTERN_RESIZE = Pattern.compile("RESIZE +([0-9]+).([0-9]+)");
    private static final Pattern PATTERN_LABEL_FORMAT = Pattern.compile("(labelformat|LABELFORMAT):.+");

    public final String content;
    public final List<Input> inputs;
    public final List<PrinterSocket> printerNames;
    public final List<T2bLabelCsv> labelFormats;
    public final List<ZplResize> zplResizes;

    public LabelContent(String content, List<Input> inputs, List<PrinterSocket> printerNames, List<T2bLabelCsv> labelFormats, List<ZplResize> zplResizes) {
        this.content = content;
        this.inputs = inputs;
        this.printerNames = printerNames;
        this.labelFormats = labelFormats;
        this.zplResizes = zplResizes;
    }

    public static LabelContent parse(String content) {
        // Inputs are queried on the unmodified text, before any directive is stripped.
        List<Input> inputs = Input.query(content);
        List<PrinterSocket> printerNames = new ArrayList<>();
        List<ZplResize> zplResizes = new ArrayList<>();
        List<T2bLabelCsv> labelFormats = new ArrayList<>();

        content = extractPrinterNames(content, printerNames);
        // Runs after printer names are removed, so an IP given on a PRINTERNAME line is no longer
        // in the text and is not added a second time here.
        content = extractPrinterByIp(content, printerNames);
        content = extractResizeCommands(content, zplResizes);
        // Runs last, so any RESIZE or printer text inside an inserted format code is left in the
        // content rather than extracted.
        content = extractLabelFormats(content, labelFormats);

        return new LabelContent(content, inputs, printerNames, labelFormats, zplResizes);
    }

    public static LabelContent parse(CharSequence content) {
        return parse(content.toString());
    }

    public static String extractPrinterNames(String content, List<PrinterSocket> out) {
        Matcher matcher = PATTERN_PRINTER_NAME.matcher(content);
        // The matcher scans the original string, while content is reduced on each pass; replace
        // removes every copy of the matched line.
        while(matcher.find()) {
            String printername = matcher.group();
            String name = printername.replaceFirst("(?i)printername: ?", "");
            // A name that Utils.isIP accepts becomes a NetPrinter on the default port. Any other
            // name becomes a DriverPrinter.
            out.add(Utils.isIP(name) ? new NetPrinter(name, NetPrinter.DEFAULT_PORT) : new DriverPrinter(name));
            content = content.replace(printername, "");
        }
        return content;
    }

    public static String extractPrinterByIp(String content, List<PrinterSocket> out) {
        Matcher matcher = PATTERN_IP_PORT.matcher(content);
        // Only the first IP-and-port match is used; any later pair stays in the content.
        if (matcher.find()) {
            String ipAndPort = matcher.group();
            Matcher ipMatcher = Utils.IP_PATTERN.matcher(ipAndPort);
            if(ipMatcher.find()) {
                Matcher portMatcher = Pattern.compile("\\d+$").matcher(ipAndPort);
                if(portMatcher.find()) {
                    // Falls back to the default port when the trailing number cannot be converted.
                    int port = Convert.toInt(portMatcher.group(), NetPrinter.DEFAULT_PORT);
                    out.add(new NetPrinter(ipMatcher.group(), port));
                }
            }
            // The matched text is removed even when no printer was added.
            content = content.replace(ipAndPort, "");
        }
        return content;
    }

    public static String extractResizeCommands(String content, List<ZplResize> out) {
        Matcher matcher = PATTERN_RESIZE.matcher(content);
        while(matcher.find()) {
            String resize = matcher.group();
            // Strips "RESIZE " with one space and converts the rest; "RESIZE 0.75" gives 0.75f.
            float factor = Convert.toFloat(resize.replace("RESIZE ", ""));
            ZplResize zplResize = new ZplResize();
            zplResize.factor = factor;
            out.add(zplResize);
            content = content.replace(resize, "");
        }
        return content;
    }

    public static String extractLabelFormats(String content, List<T2bLabelCsv> out) {
        Matcher matcher = PATTERN_LABEL_FORMAT.matcher(content);
        while(matcher.find()) {
            String labelformat = matcher.group();
            String name = labelformat.replaceFirst("(?i)labelformat: ?", "");
            // A known name adds the format and inlines its code; an unknown name is reported on
            // stderr and its line is dropped.
            T2bLabelCsv format = T2bLabelCsv.findByName(name);
            if(format != null) {
                out.add(format);
                /* Reemplazar el formato para que sea compilada posteriormente */
                content = content.replace(labelformat, format.code);
            } else {
                System.err.println("not found label format: " + name);
                /* Eliminar el código de formato de etiqueta */
                content = content.replace(labelformat, "");
            }
        }
        return content;
    }

    /**
     * Substitutes the input values first, then scales the result. Only the last RESIZE is applied,
     * so earlier factors are ignored. When getLast gives null, the text is returned unscaled.
     */
    public String compileOutput() throws Exception {
        Log.d("LabelContent.compileOutput");
        String newContent = content;
        newContent = Input.replaceInputsInContent(newContent, inputs);

        ZplResize lastResize = Lists.getLast(zplResizes);
        if(lastResize != null) {
            Log.d("LabelContent.apply: resize:" + lastResize.factor);
            newContent = lastResize.scale(newContent);
        }

        return newContent;
    }

    /**
     * Parses a sample that has a printer-name line, a RESIZE line and a label-format line. It
     * prints each extracted list and the compiled output, then exits the JVM.
     */
    public static void main(String[] args) throws Exception {
        String data = "PRINTERNAME: 192.168.0.1\n" +
                "RESIZE 0.75\n"+
                "LABELFORMAT:5 Registros\n"+
                "^XA\n" +
                "^MNN\n" +
                "^PW609\n" +
                "^LL403\n" +
                "^PON\n" +
                "^CI28\n" +
                "^FO38,30^GB545,349,5^FS\n" +
                "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n" +
                "^FO170,100^A0N,33,33^FH^FD$ Dollar - € Euro^FS\n" +
                "^FO170,130^A0N,33,33^FH^FDL Lambda - ¥ Yen^FS\n" +
                "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n" +
                "^FO150,210^A0N,33,33^FH^FDñ á é í ó ú characters^FS\n" +
                "^BY2,2,44^FO90,280^BCN,,Y,N\n" +
                "^FD123456789012^FS\n" +
                "^FO465,20^BQN,2,4\n" +
                "^FH\\^FDLA,123456789012^FS\n" +
                "^PQ1,0,1,Y\n" +
                "^XZ\n";
        LabelContent labelContent = parse(data);
        System.out.println("--- INPUT ---");
        for (Input input : labelContent.inputs) {
            System.out.println(input.name);
        }
        System.out.println("--- PRINTERNAME ---");
        for (PrinterSocket printerName : labelContent.printerNames) {
            System.out.println(printerName.getId());
        }
        System.out.println("--- LABELFORMAT ---");
        for (T2bLabelCsv labelFormat : labelContent.labelFormats) {
            System.out.println(labelFormat.name);
        }
        System.out.println("--- RESIZE ---");
        for (ZplResize zplResize : labelContent.zplResizes) {
            System.out.println(zplResize.factor);
        }
        System.out.println("---");
        System.out.println(labelContent.compileOutput());
        System.exit(0);
    }
}
