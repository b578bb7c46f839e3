/*
 * Sends label content to a list of printer sockets, either directly or, when the license manager
 * says trial use is not allowed, through a metered demo path. execute runs compile, which parses
 * the content and appends the printer sockets it names to the shared printers list, and then runs
 * print. Both print overloads ask the optional listener first, may stop there, and notify it
 * afterwards. The demo path splits ZPL into one job per label copy and charges each job against a
 * saved free-print counter, showing an advertising dialog once the limit is reached.
 */
package text2barcode.printing;

import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Base64;
import juno.util.Convert;
import juno.util.Strings;

import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.license.LicenseManager;
import text2barcode.service.FileWatcherError;
import text2barcode.storage.AppTrial;
import text2barcode.ui.MainFrame;
import text2barcode.ui.ads.AdvertisingDialog;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

/*
 * This class takes care of connecting to the configured printers to execute printing operations,
 * applying the free version limits when no license is active.
 */
public class LabelPrintExecutor implements PrintExecutor {
    /**
     * Matches a ZPL ^PQ command. Only its first number, the copy count, is read; the optional
     * later parts just widen the match so the whole command is removed.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    /**
     * Shared and mutable: compile and main append to it, and each print call sends to every socket
     * in it, so repeated compile calls on one executor keep adding sockets.
     */
    public final List<PrinterSocket> printers;

    /**
     * May be null, in which case both notify helpers answer true.
     */
    private PrintListener printListener;

    public LabelPrintExecutor(List<PrinterSocket> printers, PrintListener printListener) {
        this.printers = printers;
        this.printListener = printListener;
    }

    public LabelPrintExecutor(List<PrinterSocket> printers) {
        this(printers, null);
    }

    public LabelPrintExecutor() {
        this(new ArrayList<>());
    }

    public void setPrintListener(PrintListener listener) {
        printListener = listener;
    }

    /**
     * Returns the listener's verdict; false cancels the print before any license check or send.
     */
    private boolean notifyBeforePrint(String content, String charset, List<PrinterSocket> printerSockets)
            throws Exception {
        if (printListener != null) {
            return printListener.beforePrint(content, charset, printerSockets);
        }

        return true;
    }

    /**
     * Both print overloads ignore this result.
     */
    private boolean notifyAfterPrint(String content, String charset, List<PrinterSocket> printerSockets)
            throws Exception {
        if (printListener != null) {
            return printListener.afterPrint(content, charset, printerSockets);
        }

        return true;
    }

    /**
     * Besides returning the output, appends the sockets named by the parsed content to printers,
     * where the following print call will use them. The charset argument is not used here.
     */
    @Override
    public String compile(String content, String charset) throws Exception {
        LabelContent labelContent = LabelContent.parse(content);

        this.printers.addAll(labelContent.printerNames);
        return labelContent.compileOutput();
    }

    @Override
    public void execute(String content, String charset) throws Exception {
        // Compilation comes first so the parsed printer sockets are in the list before print reads
        // it.
        content = compile(content, charset);

        print(content, charset);
    }

    @Override
    public void print(String content, String charset) throws Exception {
        boolean isCancelled = !notifyBeforePrint(content, charset, this.printers);

        if (isCancelled) {
            Log.d("LabelPrintExecutor: Print canceled, skipping print execution.");
            return;
        }

        LicenseManager license = LicenseManager.get();

        if (license.canTry()) {
            byte[] data = content.getBytes(charset);

            sendToPrinters(data, this.printers);
        } else {
            printDemo(content, charset, this.printers);
        }

        notifyAfterPrint(content, charset, this.printers);
    }

    @Override
    public void print(byte[] content) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so the listener sees the raw bytes as a
        // string without loss.
        String strContent = new String(content, "ISO-8859-1");
        boolean isCancelled = !notifyBeforePrint(strContent, "ISO-8859-1", this.printers);

        if (isCancelled) {
            Log.d("LabelPrintExecutor: Print canceled, skipping print execution.");
            return;
        }

        LicenseManager license = LicenseManager.get();

        if (license.canTry()) {
            sendToPrinters(content, this.printers);
        } else {
            // Unlike the String overload, raw bytes are not split into ZPL segments, so the whole
            // buffer counts as one print per printer.
            printDemo(content, this.printers);
        }

        notifyAfterPrint(strContent, "ISO-8859-1", this.printers);
    }

    private static void printDemo(byte[] content, List<PrinterSocket> printers) throws Exception {
        Log.d("LabelPrintExecutor.printDemo [%s]", Strings.join(printers, it -> it.getId()));

        for (PrinterSocket printer : printers) {
            printWithDemoLimitations(content, printer);
        }
    }

    private static void printDemo(String content, String charset, List<PrinterSocket> printers)
            throws Exception {
        Log.d("LabelPrintExecutor.printDemo [%s]", Strings.join(printers, it -> it.getId()));

        for (PrinterSocket printer : printers) {
            // ZPL content is split at ^XZ so that each label and each ^PQ copy is sent and counted
            // separately; for example, one label with ^PQ3 becomes three sends and raises the
            // counter by three.
            if (content.contains("^XZ")) {
                List<String> segments = splitZplIntoSegments(content);

                Log.d("LabelPrintExecutor.segments: %s", segments.size());
                String uuid = UUID.randomUUID().toString();
                System.out.println("-------- " + uuid + " --------");

                for (String segment : segments) {
                    byte[] data = segment.getBytes(charset);
                    printWithDemoLimitations(data, printer);

                }

                System.out.println("-------- " + uuid + " --------");
            } else {
                byte[] data = content.getBytes(charset);

                printWithDemoLimitations(data, printer);
            }
        }
    }

    /**
     * Example with a limit of 10: at count 9 the print goes through and 10 is saved. At count 10
     * the dialog is shown; if it returns true, the count restarts at 1 for this print, and if it
     * returns false, the exception stops the demo loop, so later segments and printers are
     * skipped.
     */
    private static void printWithDemoLimitations(byte[] content, PrinterSocket printer) throws Exception {
        AppTrial trial = AppTrial.get();

        Log.d("LabelPrintExecutor.printWithDemoLimitations count='%s' printer='%s'", trial.count, printer.getId());

        if (trial.count < AppConfigs.getFreeVersionPrintLimit()) {
            trial.count++;
            // The counter is saved before sending, and sendToPrinter reports send errors rather
            // than throwing them, so a failed send still uses up one free print.
            trial.saveOrFail();
            sendToPrinter(content, printer);
        } else if (!displayAdvertisementDialog()) {
            throw new Exception("Limited free version");
        } else {
            trial.count = 1;
            trial.saveOrFail();
            sendToPrinter(content, printer);
        }
    }

    private static boolean displayAdvertisementDialog() {
        Log.d("LabelPrintExecutor.displayAdvertisementDialog");

        MainFrame mainFrame = MainFrame.getInstance();
        AdvertisingDialog dialog = new AdvertisingDialog(mainFrame, true);

        return dialog.showDialog(mainFrame);
    }

    /**
     * Blank pieces are skipped. In each remaining piece, the first ^PQ quantity sets the number of
     * copies (1 when there is none), all ^PQ commands are then removed, and each copy gets a
     * trailing newline; a quantity of 0 drops the piece.
     */
    private static List<String> splitZplIntoSegments(String content) {
        List<String> r = new ArrayList<>();
        List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", true);

        for (String zplSegment : zplSegments) {
            if (Strings.isBlank(zplSegment)) {
                continue;
            }

            int copys = 1;
            Matcher matcher = PQ_PATTERN.matcher(zplSegment);

            if (matcher.find()) {
                String cmd = matcher.group();
                String[] args = cmd.replace("^PQ", "").split(",");

                copys = Convert.toInt(args[0], 1);
                zplSegment = matcher.replaceAll("");
            }

            for (int j = 0; j < copys; j++) {
                r.add(zplSegment + "\n");
            }
        }

        return r;
    }

    /**
     * Opening and writing fail separately, each with a message naming the printer. close runs in
     * finally only after a successful open, using the socket's own disconnection timeout.
     */
    private static void sendContent(byte[] content, PrinterSocket printer) throws Exception {
        try {
            printer.open(4000L);
        } catch (Exception err) {
            throw new IOException("Could not connect to the printer '" + printer.getId() + "': " + err.getMessage(), err);
        }

        try {
            printer.write(content);
        } catch (Exception err) {
            throw new IOException(
                    "Error sending information to the printer '" + printer.getId() + "': " + err.getMessage(), err);
        } finally {
            printer.close(printer.disconnectionTimeout);
        }
    }

    /**
     * The Base64 copy of the bytes goes to the log and to the success or error events. A failure
     * is reported as two error events, the exception and the payload, and is not rethrown.
     */
    private static void sendToPrinter(byte[] content, PrinterSocket printer) throws Exception {
        String sBase64 = Base64.getEncoder().encodeToString(content);

        Log.d("LabelPrintExecutor.sendToPrinter:\n\tcontent: %s\n\tprinter: '%s'", sBase64, printer.getId());

        try {
            sendContent(content, printer);

            Events.notifySuccess(Lang.get("job.printed.successfully.in", printer.getId()));
            Events.notifyLog(sBase64);
        } catch (Exception err) {
            Events.notifyError(new FileWatcherError(err));
            Events.notifyError(new FileWatcherError(sBase64));
        }
    }

    /**
     * Sends to every socket in order; with an empty list nothing is sent. With more than one
     * socket, an exception from one is collected so the rest still receive the data, and all
     * collected errors are joined by "; " into one IOException at the end.
     */
    private static void sendToPrinters(byte[] content, List<PrinterSocket> printers) throws Exception {
        if (printers.size() == 1) {
            sendToPrinter(content, printers.get(0));
        } else {
            List<Throwable> errors = new ArrayList<Throwable>();

            for (int i = 0; i < printers.size(); ++i) {
                PrinterSocket socket = printers.get(i);

                try {
                    sendToPrinter(content, socket);
                } catch (Exception error) {
                    errors.add(error);
                }
            }

            if (!errors.isEmpty()) {
                throw new IOException(Strings.join(errors, "; "));
            }
        }
    }

    /**
     * Manual check that writes a sample ZPL label to standard output through an
     * OutputStreamPrinter. It repeats compile's steps by hand, so the license and demo checks in
     * print apply as in real use.
     */
    public static void main(String[] args) throws Exception {
        LabelPrintExecutor executor = new LabelPrintExecutor();

        executor.printers.add(new OutputStreamPrinter(System.out));

        String content = ""
                + "^XA\n"
                + "^MNN\n"
                + "^PW609\n"
                + "^LL403\n"
                + "^PON\n"
                + "^CI28\n"
                + "^FO38,30^GB545,349,5^FS\n"
                + "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n"
                + "^FO170,100^A0N,33,33^FH^FD$ Dollar - € Euro^FS\n"
                + "^FO170,130^A0N,33,33^FH^FDL Lambda - ¥ Yen^FS\n"
                + "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n"
                + "^FO150,210^A0N,33,33^FH^FDñ á é í ó ú characters^FS\n"
                + "^BY2,2,44^FO90,280^BCN,,Y,N\n"
                + "^FD123456789012^FS\n"
                + "^FO465,20^BQN,2,4\n"
                + "^FH\\^FDLA,123456789012^FS\n"
                + "^PQ1,0,1,Y\n"
                + "^XZ\n";

        LabelContent labelContent = LabelContent.parse(content);
        executor.printers.addAll(labelContent.printerNames);

        String data = labelContent.compileOutput();

        // UTF-8 matches the ^CI28 command in the label.
        executor.print(data, "UTF-8");

    }
}
