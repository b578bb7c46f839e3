/*
 * Turns raw label text into printer content and sends it to a list of PrinterSocket targets,
 * counting prints when LicenseConfig.canTry() is false. prepareAndExecute runs the text through
 * input substitution, T2bReplacement, ZplResize scaling and ESC/POS replacement, then hands a
 * StringContent to execute. When canTry() is true, execute sends straight to all printers through
 * PrinterSocketUtils. Otherwise each print goes through a counter stored in DemoConfig, and ZPL
 * text is first split into one segment per label copy. The printers list and zplResize are held by
 * reference and can be shared between instances.
 */
package text2barcode.printer;

import com.dalvitro.sdk.escpos.EscPosHtmlParser;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.internal.BytesContent;
import com.dalvitro.sdk.printer.internal.PrinterContent;
import com.dalvitro.sdk.printer.internal.StringContent;
import com.dalvitro.sdk.zpl.ZplResize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Base64;
import juno.util.Collect;
import juno.util.Convert;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.ui.printer.Input;
import text2barcode.components.AdvertisingDialog;
import text2barcode.components.MainFrame;
import text2barcode.config.AppConfigs;
import text2barcode.config.DemoConfig;
import text2barcode.config.LicenseConfig;
import text2barcode.model.T2bReplacement;
import text2barcode.utils.Log;

public class PrintJobService {

    /**
     * Matches ^PQ with a numeric first argument and up to three optional further arguments; only
     * the first argument is used, as the copy count in splitZplIntoSegments.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    /**
     * Resolved once when the class loads: windows-1252 on Windows and UTF-8 on every other system.
     */
    public static final String DEFAULT_CODE_PAGE = determineCodePage();

    public final List<PrinterSocket> printers;
    public final ZplResize zplResize;

    /**
     * Both arguments are stored as given; callers add targets to printers after construction.
     */
    public PrintJobService(final List<PrinterSocket> printers, final ZplResize zplResize) {
        this.printers = printers;
        this.zplResize = zplResize;
    }

    public PrintJobService() {
        this(new ArrayList<>(), new ZplResize());
    }

    /**
     * Shares the other job's printers list and ZplResize instead of copying them, so adding a
     * printer to either job changes both.
     */
    public PrintJobService(final PrintJobService job) {
        this(job.printers, job.zplResize);
    }

    private static String determineCodePage() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return "windows-1252"; // Or "Cp1252" for Java alias
        } else if (SystemUtils.IS_OS_MAC_OSX) {
            return "UTF-8";
        } else { // Linux / Unix-like
            return "UTF-8";
        }
    }

    StringContent prepareLabelContent(final String content, final String charset) throws Exception {
        Log.d("PrintJobService.prepareLabelContent: codepage:%s", charset);

        String zpl = content;

        // Each stage takes the previous stage's output. ESC/POS replacement runs last and is the
        // only stage given the charset, which is also the encoding of the returned content.
        zpl = Input.processAndReplaceInputValuesInContent(zpl);

        zpl = T2bReplacement.extract(zpl, printers, zplResize);

        zpl = zplResize.scale(zpl);

        zpl = EscPosHtmlParser.replaceEscPos(zpl, charset);

        return new StringContent(zpl, charset);
    }

    public void prepareAndExecute(final String content, final String charset) throws Exception {
        if (Log.isDebug()) {
            // getBytes() here uses the platform default charset, not the charset argument.
            final String sBase64 = Base64.getEncoder().encodeToString(content.getBytes());
            Log.d("PrintJobService.prepareAndExecute: codepage:%s content:\n%s", charset, sBase64);
        } else {
            Log.d("PrintJobService.prepareAndExecute: len:%s codepage:%s", content.length(), charset);
        }
        execute(prepareLabelContent(content, charset));
    }

    public void execute(final StringContent content) throws Exception {
        Log.d("PrintJobService.execute: printers:['%s']", Collect.join(printers, it -> it.name()));
        final LicenseConfig license = LicenseConfig.get();
        // When canTry() is true, the whole content goes to all printers in one pass; when it is
        // false, every printer goes through the counted demo path.
        if (license.canTry()) {
            PrinterSocketUtils.execute(content, printers);
        } else {
            executePrintJobDemo(content, printers);
        }
    }

    /**
     * Uses the same dispatch as the StringContent overload, but the demo path never splits byte
     * content, so a multi-label byte job counts as one print.
     */
    public void execute(final BytesContent content) throws Exception {
        Log.d("PrintJobService.execute: printers:['%s']", Collect.join(printers, it -> it.name()));
        final LicenseConfig license = LicenseConfig.get();
        if (license.canTry()) {
            PrinterSocketUtils.execute(content, printers);
        } else {
            executePrintJobDemo(content, printers);
        }
    }

    private static void executePrintJobDemo(final BytesContent content,
                                            final List<PrinterSocket> printers) throws Exception {
        Log.d("PrintJobService.executePrintJobDemo %s", printers);
        for (final PrinterSocket printer : printers) {
            printWithDemoLimitations(content, printer);
        }
    }

    private static void executePrintJobDemo(final StringContent content,
                                            final List<PrinterSocket> printers) throws Exception {
        Log.d("PrintJobService.executePrintJobDemo %s", printers);
        for (final PrinterSocket printer : printers) {
            // Only text containing ^XZ is split. Each resulting segment is printed and counted
            // separately, so a job of two labels with ^PQ3 each uses six prints.
            if (content.str.contains("^XZ")) {
                final List<String> segments = splitZplIntoSegments(content.str);
                Log.d("PrintJobService.segments count:%s", segments.size());
                for (final String segment : segments) {
                    printWithDemoLimitations(new StringContent(segment, content.charset), printer);
                }
            } else {
                printWithDemoLimitations(content, printer);
            }
        }
    }

    private static void printWithDemoLimitations(final PrinterContent content, final PrinterSocket printer) throws Exception {
        final DemoConfig demoConfig = DemoConfig.get();
        Log.d("PrintJobService.printWithDemoLimitations freePrintCount='%s' printer='%s'", demoConfig.count, printer.name());

        // Example with a limit of 5: counts 0 to 4 print and raise the stored count, and at 5 the
        // dialog is shown. The count is saved before sending, so a failed send still uses up a
        // print.
        if (demoConfig.count < AppConfigs.getPrintLimitForFreeVersion()) {
            demoConfig.count += 1;
            DemoConfig.dao.save(demoConfig);
            PrinterSocketUtils.execute(content, printer);
        } else {
            // A false dialog result stops the job with an exception, which also ends the loops in
            // executePrintJobDemo for any remaining segments and printers.
            if (!displayAdvertisementDialog()) {
                throw new Exception("Limited free version");
            }
            // After the dialog the counter restarts at 1, which counts the print about to be sent.
            demoConfig.count = 1;
            DemoConfig.dao.save(demoConfig);
            PrinterSocketUtils.execute(content, printer);
        }
    }

    private static boolean displayAdvertisementDialog() {
        Log.d("PrintJobService.displayAdvertisementDialog");
        final MainFrame mainFrame = MainFrame.getInstance();
        final AdvertisingDialog dialog = new AdvertisingDialog(mainFrame, true);
        // The boolean result of showDialog decides whether printing may go on.
        return dialog.showDialog(mainFrame);
    }

    // in demo version, printings are restricted to a limited number of prints.
    // for this reason, when printing big jobs- (those that contain more than one ZPL label).
    // it needs to previously divide said print job into several smaller print jobs,
    // each of them containing only one label.
    private static List<String> splitZplIntoSegments(final String content) {
        final List<String> r = new ArrayList<>();
        // Splits on the literal text ^XZ. Blank pieces, such as whitespace after the last label,
        // are skipped.
        List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", true);
        for (String zplSegment : zplSegments) {
            if (Strings.isBlank(zplSegment)) {
                continue;
            }
            int copys = 1;
            final Matcher matcher = PQ_PATTERN.matcher(zplSegment);
            if (matcher.find()) {
                // Extract the matched string
                final String cmd = matcher.group();
                // Example: "^PQ3,0,1,Y" becomes "3,0,1,Y", args[0] is "3", and the segment is
                // added three times.
                final String[] args = cmd.replace("^PQ", "").split(",");
                copys = Convert.toInt(args[0], 1); // PQ1,0,1,Y => ^PQ1 -> 1 copy
                // Remove the ^PQ command; each copy becomes its own segment
                zplSegment = matcher.replaceAll("");
            }
            // Each copy is the same stripped text, so it prints a single label.
            for (int j = 0; j < copys; j++) {
                r.add(zplSegment);
            }
        }
        return r;
    }

    public static void main(String[] args) throws Exception {
        String content = "^XA\n" +
                "^MNN\n" +
                "^PW609\n" +
                "^LL403\n" +
                "^PON\n" +
                "^CI28\n\n" +
        /* Border box */
                "^FO38,30^GB545,349,5^FS\n\n" +
        /* Text: Main title */
                "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n\n" +
        /* Text: Currency symbols */
                "^FO170,100^A0N,33,33^FH^FD$ Dollar - \u20ac Euro^FS\n\n" +
                "^FO170,130^A0N,33,33^FH^FDL Lambda - \u00a5 Yen^FS\n\n" +
        /* Text: Special characters */
                "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n\n" +
                "^FO150,210^A0N,33,33^FH^FD\u00f1 \u00e1 \u00e9 \u00ed \u00f3 \u00fa characters^FS\n\n" +
        /* Barcode: Code 128 */
                "^BY2,2,44^FO90,280^BCN,,Y,N\n" +
                "^FD123456789012^FS\n\n" +
        /* QR Code: model 2 */
                "^FO465,20^BQN,2,4\n" +
                "^FH\\^FDLA,123456789012^FS\n\n" +
                "^PQ1,0,1,Y\n\n" +
                "^XZ";
        final PrintJobService job = new PrintJobService();
        job.printers.add(new NetPrinter("192.168.0.110"));
        job.prepareAndExecute(content, "UTF-8");
    }
}
