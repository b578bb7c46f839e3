package text2barcode.printing;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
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
import text2barcode.utils.CharsetUtil;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

/**
 * Centraliza la lógica de impresión:
 * - Decide si es "realprint" o "demo"
 * - Convierte XML -> bytes ESC/POS cuando corresponde
 * - Mantiene compatibilidad con ZPL
 */
public class LabelPrintJob {
    public final PrinterSocket[] printers;
    private final PrintListener printListener;
    private final PrintChunk[] chunks;

    /**
     * The builder lists are copied into new arrays, so changing the builder after build() does not
     * change this job.
     */
    public LabelPrintJob(Builder b) {
        this.printers = b.printers.toArray(new PrinterSocket[0]);
        this.printListener = b.printListener;
        this.chunks = b.chunks.toArray(new PrintChunk[0]);
    }

    public void execute() throws Exception {
        // A job without chunks returns before any listener or event runs.
        if (chunks.length == 0) {
            Log.d("LabelPrintJob.execute: no chunks to print.");
            return;
        }

        // Every listener call receives the same Base64 of the concatenated payload.
        final byte[] all = concatAllBytes(chunks); // bytes finales a imprimir
        final String sBase64 = Base64.getEncoder().encodeToString(all);

        try {
            // When beforePrint returns false, the job stops quietly: neither afterPrint nor
            // onError is called.
            boolean canceled = !this.notifyBeforePrint(printers, sBase64);
            if (canceled) {
                Log.d("LabelPrintJob.execute: Print canceled, skipping execution.");
                return;
            }

            LicenseManager license = LicenseManager.get();
            // With real printing, the concatenated bytes go to each printer in one send. Otherwise
            // each chunk is sent on its own under the demo counter.
            if (license.canTry()) {
                sendToPrintersBatch(all, printers);
            } else {
                printDemoBatch(chunks, printers);
            }

            // The boolean returned by afterPrint is not used. An exception thrown here also
            // reaches notifyOnError and is rethrown, even though the data was already sent.
            notifyAfterPrint(printers, sBase64);

        } catch (Exception e) {
            notifyOnError(e, sBase64);
            throw e;
        }
    }

    // ----------------------------- ---------------------------------------------
    // ----------------------------- Print Request Listeners ---------------------
    // ----------------------------- ---------------------------------------------
    private boolean notifyBeforePrint(PrinterSocket[] printerSockets, String contentBase64) throws Exception {
        Log.d("LabelPrintJob.notifyBeforePrint:\n\tcontent: %s\n\tprinter: '%s'", contentBase64, Strings.join(printerSockets, p -> p.getId()));
        // Check if print was canceled
        if (printListener != null) {
            return printListener.beforePrint(printerSockets, contentBase64);
        }
        return true;
    }

    private boolean notifyAfterPrint(PrinterSocket[] printerSockets, String contentBase64) throws Exception {
        Events.notifySuccess(Lang.get("job.printed.successfully.in", Strings.join(printerSockets, p -> p.getId())));

        Events.notifyLog(contentBase64);
        if (printListener != null) {
            return printListener.afterPrint(printerSockets, contentBase64);
        }
        return true;
    }

    private void notifyOnError(Exception e, String contentBase64) {
        // Registrar el error y el contenido afectado
        Events.notifyError(new FileWatcherError(e));
        Events.notifyError(new FileWatcherError(contentBase64));
        if (printListener != null) {
            printListener.onError(e, contentBase64);
        }
    }
    // ------------------------------------ --------------------------------------


    // ------------------------------------------------------------------------
    // ----------------------------- Trozos de impresión ----------------------
    // ------------------------------------------------------------------------
    private interface PrintChunk {
        /**
         * A piece of the payload. Chunks are written in the order they were added, with nothing
         * between them.
         */
        byte[] toBytes();
        String toPreviewString();
        boolean isZplLike(); // útil para modo demo/preview
    }

    private static final class StringChunk implements PrintChunk {
        private final String content;
        private final String charset;
        StringChunk(String content, String charset) {
            this.content = Objects.requireNonNull(content, "content");
            this.charset = charset;
        }
        @Override public byte[] toBytes() {
            return CharsetUtil.toBytes(content, charset);
        }
        @Override public String toPreviewString() {
            return content;
        }
        @Override public boolean isZplLike() {
            // Any one of ^XA, ^XZ or ^PQ marks the text as ZPL, and the demo path then splits it
            // into labels and copies.
            return content.contains("^XA") || content.contains("^XZ") || content.contains("^PQ");
        }
        public String charset() {
            return charset;
        }
    }

    private static final class BytesChunk implements PrintChunk {
        private final byte[] content;
        BytesChunk(byte[] content) {
            this.content = Objects.requireNonNull(content, "content");
        }
        @Override public byte[] toBytes() {
            // Returns the array held by the chunk, not a copy.
            return this.content;
        }
        @Override public String toPreviewString() {
            // ISO-8859-1 gives every byte value a character, so any byte sequence can be shown.
            return CharsetUtil.toString(this.content, "ISO-8859-1");
        }
        @Override public boolean isZplLike() {
            return false;
        }
    }

    // Une ZPL + XML en un solo buffer final
    private static byte[] concatAllBytes(PrintChunk[] chunks) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            for (PrintChunk c : chunks) {
                baos.write(c.toBytes());
            }
            return baos.toByteArray();
        }
    }

    // ------------------------------------------------------------------------
    // ----------------------------- Modo DEMO --------------------------------
    // ------------------------------------------------------------------------
    private static void printDemoBatch(PrintChunk[] chunks, PrinterSocket[] printers) throws Exception {
        // Every printer receives every chunk. ZPL text is split into labels and expanded by its
        // ^PQ quantity, so each copy is a separate send and uses one demo print. Other chunks
        // count once. The first failure ends the loop, so later printers receive nothing.
        Log.d("LabelPrintJob.printDemoBatch [%s]", Strings.join(printers, p -> p.getId()));
        for(PrinterSocket printer : printers) {
            for (PrintChunk chunk : chunks) {
                if(chunk instanceof StringChunk) {
                    StringChunk sc = (StringChunk) chunk;
                    if(sc.isZplLike()) {
                        String s = sc.toPreviewString();
                        List<String> segments = splitZplIntoSegments(s);
                        // The same random id brackets all segments of one chunk on standard
                        // output.
                        String uuid = UUID.randomUUID().toString();
                        System.out.println("-------- " + uuid + " --------");
                        for (String segment : segments) {
                            byte[] data = CharsetUtil.toBytes(segment, sc.charset());
                            printWithDemoLimitations(data, printer);
                        }
                        System.out.println("-------- " + uuid + " --------");
                        continue;
                    }
                }
                printWithDemoLimitations(chunk.toBytes(), printer);
            }
        }
    }

    private static void printWithDemoLimitations(byte[] content, PrinterSocket printer) throws Exception {
        AppTrial trial = AppTrial.get();
        Log.d("LabelPrintJob.printWithDemoLimitations count='%s' printer='%s'", trial.count, printer.getId());
        // The counter is incremented and saved before sending, so a send that fails still uses a
        // print. Starting from 0 with a limit of 10, prints 1 to 10 pass. The 11th shows the
        // dialog and, if accepted, resets the count to 1 for that print.
        if (trial.count < AppConfigs.getFreeVersionPrintLimit()) {
            trial.count++;
            trial.saveOrFail();
            sendContent(content, printer);
        } else {
            if(!displayAdvertisementDialog()) {
                // Declining the dialog aborts with an exception, and nothing is sent.
                throw new Exception("Limited free version");
            } else {
                trial.count = 1;
                trial.saveOrFail();
                sendContent(content, printer);
            }
        }
    }

    private static boolean displayAdvertisementDialog() {
        Log.d("LabelPrintJob.displayAdvertisementDialog");
        MainFrame mainFrame = MainFrame.getInstance();
        AdvertisingDialog dialog = new AdvertisingDialog(mainFrame, true);
        return dialog.showDialog(mainFrame);
    }

    /**
     * Matches ^PQ with up to three more comma-separated arguments. Only the first, the quantity,
     * is read, so "^PQ1,0,1,Y" gives 1 copy.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    private static List<String> splitZplIntoSegments(String content) {
        List<String> r = new ArrayList<>();
        List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", true);
        for (String zplSegment : zplSegments) {
            // Blank pieces are skipped, so they use no demo print.
            if (Strings.isBlank(zplSegment))
                continue;
            int copys = 1;
            Matcher matcher = PQ_PATTERN.matcher(zplSegment);
            if(matcher.find()) {
                String cmd = matcher.group();
                String[] args = cmd.replace("^PQ", "").split(",");
                // The quantity falls back to 1 when it cannot be converted.
                copys = Convert.toInt(args[0], 1);
                // Every ^PQ in the segment is removed, so the printer prints one copy per send and
                // the loop below supplies the copies. For "^PQ3" the segment is added three times.
                zplSegment = matcher.replaceAll("");
            }
            for (int j = 0; j < copys; j++) {
                r.add(zplSegment + "\n");
            }
        }
        return r;
    }

    // ------------------------------------------------------------------------
    // ----------------------------- Modo REAL --------------------------------
    // ------------------------------------------------------------------------
    private static void sendToPrintersBatch(byte[] content, PrinterSocket[] printers) throws Exception {
        // With one printer, its exception propagates unchanged.
        if(printers.length == 1) {
            sendContent(content, printers[0]);
            return;
        }
        // With several printers, every one is tried and the failures are joined into one
        // IOException after the loop. Printers that succeeded have already printed. An empty array
        // sends nothing and raises nothing.
        List<Throwable> errors = new ArrayList<>();
        for (PrinterSocket socket : printers) {
            try {
                sendContent(content, socket);
            } catch (Exception error) {
                errors.add(error);
            }
        }
        if (!errors.isEmpty()) {
            throw new IOException(Strings.join(errors, "; "));
        }
    }

    private static void sendContent(byte[] content, PrinterSocket printer) throws Exception {
        // A failed open is wrapped and close is not called. Once open succeeds, close runs whether
        // or not write fails.
        try {
            printer.open(4000L);
        } catch (Exception e) {
            throw new IOException("Could not connect to the printer '" + printer.getId() + "': " + e.getMessage(), e);
        }
        try {
            printer.write(content);
        } catch (Exception e) {
            throw new IOException("Error sending information to the printer '" + printer.getId() + "': " + e.getMessage(), e);
        } finally {
            printer.close(printer.disconnectionTimeout);
        }
    }

    /**
     * Builder para LabelPrintJob.
     *
     * <p>Un trabajo de impresión puede contener:</p>
     * <ul>
     *   <li>Uno o varios destinos de impresión (printers)</li>
     *   <li>Uno o varios trozos de información (content): Strings o bytes</li>
     * </ul>
     *
     * <p>Al finalizar, invoca {@link #build()} para obtener el trabajo listo para ejecutar.</p>
     *
     * @see LabelPrintJob
     */
    public static final class Builder {
        private final List<PrinterSocket> printers = new ArrayList<>();
        private final List<PrintChunk> chunks = new ArrayList<>();
        private PrintListener printListener;

        /**
         * Agrega un destino de impresión al job.
         *
         * @param printer instancia de {@code PrinterSocket} (no puede ser null)
         * @return este Builder para encadenar llamadas
         *
         * @see PrinterSocket
         */
        public Builder addPrinter(PrinterSocket printer) {
            if (printer == null) throw new IllegalArgumentException("printer is null");
            this.printers.add(printer);
            return this;
        }

        /**
         * Agrega múltiples destinos de impresión al job.
         *
         * <p>Si la colección es {@code null} no se agrega nada. Los elementos {@code null} no están permitidos.</p>
         *
         * @param printers colección de destinos
         * @return este Builder para encadenar llamadas
         *
         * @see PrinterSocket
         */
        public Builder addPrinters(Collection<? extends PrinterSocket> printers) {
            if (printers == null) return this;
            for (PrinterSocket p : printers) {
                // A null element throws after the earlier elements were already added.
                if (p == null) throw new IllegalArgumentException("printers contains null");
                this.printers.add(p);
            }
            return this;
        }

        /**
         * Agrega múltiples destinos de impresión al job.
         *
         * <p>Si el arreglo es {@code null} no se agrega nada. Los elementos {@code null} no están permitidos.</p>
         *
         * @param printers arreglo de destinos
         * @return este Builder para encadenar llamadas
         *
         * @see PrinterSocket
         */
        public Builder addPrinters(PrinterSocket... printers) {
            if (printers == null) return this;
            for (PrinterSocket p : printers) {
                // A null element throws after the earlier elements were already added.
                if (p == null) throw new IllegalArgumentException("printers contains null");
                this.printers.add(p);
            }
            return this;
        }

        /**
         * Agrega un trozo de contenido en formato {@link String} (por ejemplo ZPL).
         *
         * <p>El contenido se codifica a bytes usando {@linkplain CharsetUtil#toBytes(String, String) charset
         * provisto}.</p>
         *
         * @param content contenido textual (no puede ser null)
         * @param charset charset a usar para convertir a bytes
         * @return este Builder para encadenar llamadas
         */
        public Builder addContent(String content, String charset) {
            if (content == null) throw new IllegalArgumentException("content is null");
            this.chunks.add(new StringChunk(content, charset));
            return this;
        }

        /**
         * Agrega un trozo de contenido como bytes.
         *
         * @param content contenido en bytes (no puede ser null)
         * @return este Builder para encadenar llamadas
         */
        public Builder addContent(byte[] content) {
            if (content == null) throw new IllegalArgumentException("content is null");
            this.chunks.add(new BytesChunk(content));
            return this;
        }

        /**
         * Define un listener para observar el ciclo de vida de la impresión.
         *
         * <p>El listener recibe tres eventos claros:</p>
         * <ul>
         *   <li>{@link PrintListener#beforePrint(PrinterSocket[], String)}</li>
         *   <li>{@link PrintListener#afterPrint(PrinterSocket[], String)}</li>
         *   <li>{@link PrintListener#onError(Exception, String)}</li>
         * </ul>
         *
         * @param printListener listener de eventos de impresión (puede ser null)
         * @return este Builder para encadenar llamadas
         *
         * @see PrintListener
         */
        public Builder listener(PrintListener printListener) {
            this.printListener = printListener;
            return this;
        }

        /**
         * Construye el trabajo de impresión ({@link LabelPrintJob}).
         *
         * @return instancia lista para ejecutar
         */
        public LabelPrintJob build() {
            return new LabelPrintJob(this);
        }
    }
    // ------------------------------------------------------------------------
    //                              Static methods
    // ------------------------------------------------------------------------

    /**
     * Compila e imprime una etiqueta en una o varias impresoras.
     *
     * <p>El contenido se analiza con {@link LabelContent#parse(String)}; las impresoras indicadas
     * en la propia etiqueta se agregan a los destinos. Si el resultado es XML ESC/POS se envía como bytes,
     * de lo contrario se envía como texto codificado con {@code charset}.</p>
     *
     * <p>Por ejemplo una etiqueta definida como:</p>
     * <b>file.zpl</b>
     * <pre>{@code ^XA
     * ^FO30,30 ^BY5
     * ^BCN,100,Y,N,N
     * ^FD@INPUT('text','Ingresa un texto',default,1234567890)^FS
     * ^XZ}</pre>
     *
     * <p>Una vez definida se podria imprimir de la siguiente forma:</p>
     * <b>Main.java</b>
     * <pre>{@code import com.dalvitro.sdk.printer.OutputStreamPrinter;
     * ...
     * public class Main {
     *      public static void main(String[] args) throws Exception {
     *          PrinterSocket defaultPrinter = new OutputStreamPrinter(System.out);
     *          LabelPrintJob.printCompiled(
     *              new String(Files.readAllBytes(Paths.get("file.zpl")), StandardCharsets.UTF_8),
     *              "UTF-8",
     *              defaultPrinter
     *          );
     *          ...
     *      }
     * }
     * }</pre>
     *
     * @param content contenido textual de la etiqueta.
     * @param charset charset a usar para convertir el contenido a bytes.
     * @param sockets Uno o más destinos de impresión. Si hay más de uno, el trabajo se
     *                {@linkplain Builder#addPrinters(PrinterSocket...) agrega} a cada uno.
     * @throws Exception si faltan parámetros o ocurre un error durante la compilación/impresión.
     *
     * @see PrinterSocket
     */
    public static void printCompiled(String content, String charset, PrinterSocket... sockets) throws Exception {
        Objects.requireNonNull(sockets, "sockets");
        Objects.requireNonNull(content, "content");
        // Directives are stripped before compiling, so they are never sent to the printer.
        LabelContent labelContent = LabelContent.parse(content);
        String compiled = labelContent.compileOutput();
        final EscPosXmlParse xmlParse = EscPosXmlParse.parseXml(compiled, false);

        // Printers named in the label are appended after sockets, so both receive the job. If
        // neither gives a printer, nothing is sent, yet execute still reports success unless
        // beforePrint cancels.
        final Builder b = new Builder()
                .addPrinters(sockets)
                .addPrinters(labelContent.printerNames);

        // When the compiled text yields at least one ESC/POS XML document, the written bytes are
        // sent instead of the text and charset is not used.
        if (!xmlParse.documents.isEmpty()) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                xmlParse.writeTo(baos);
                byte[] bytes = baos.toByteArray();
                b.addContent(bytes);
            }
        } else {
            b.addContent(compiled, charset);
        }

        LabelPrintJob job = b.build();
        job.execute();
    }

    /**
     * Compila e imprime una etiqueta en una o varias impresoras.
     *
     * <p>El contenido se analiza con {@link LabelContent#parse(String)}; las impresoras indicadas
     * en la propia etiqueta se agregan a los destinos. Si el resultado es XML ESC/POS se envía como bytes,
     * de lo contrario se envía como texto codificado con {@code charset}.</p>
     *
     * <p>Una vez definida la etiqueta se podría imprimir de la siguiente forma:</p>
     * <b>Main.java</b>
     * <pre>{@code import com.dalvitro.sdk.printer.OutputStreamPrinter;
     * ...
     * public class Main {
     *      public static void main(String[] args) throws Exception {
     *          Collection<PrinterSocket> printers = new ArrayList<>();
     *          printers.add(new OutputStreamPrinter(System.out));
     *          LabelPrintJob.printCompiled(
     *              new String(Files.readAllBytes(Paths.get("file.zpl")), StandardCharsets.UTF_8),
     *              "UTF-8",
     *              printers
     *          );
     *          ...
     *      }
     * }
     * }</pre>
     *
     * @param content contenido textual de la etiqueta.
     * @param charset charset a usar para convertir el contenido a bytes.
     * @param sockets Uno o más destinos de impresión. Si hay más de uno, el trabajo se
     *                {@linkplain Builder#addPrinters(Collection) agrega} a cada uno.
     * @throws Exception si faltan parámetros o ocurre un error durante la compilación/impresión.
     *
     * @see PrinterSocket
     */
    public static void printCompiled(String content, String charset, Collection<PrinterSocket> sockets) throws Exception {
        // Same flow as the varargs overload, including adding the printers named in the label.
        Objects.requireNonNull(sockets, "sockets");
        Objects.requireNonNull(content, "content");
        LabelContent labelContent = LabelContent.parse(content);
        String compiled = labelContent.compileOutput();
        final EscPosXmlParse xmlParse = EscPosXmlParse.parseXml(compiled, false);

        final Builder b = new Builder()
                .addPrinters(sockets)
                .addPrinters(labelContent.printerNames);

        if (!xmlParse.documents.isEmpty()) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                xmlParse.writeTo(baos);
                byte[] bytes = baos.toByteArray();
                b.addContent(bytes);
            }
        } else {
            b.addContent(compiled, charset);
        }

        LabelPrintJob job = b.build();
        job.execute();
    }

    /**
     * The bytes are sent as given, with no directive parsing, so printer lines inside them are
     * printed rather than used as destinations.
     */
    public static void printByteArray(byte[] content, PrinterSocket... sockets) throws Exception {
        Objects.requireNonNull(sockets, "sockets");
        Objects.requireNonNull(content, "content");
        Builder builder = new Builder()
                .addPrinters(sockets)
                .addContent(content);
        LabelPrintJob job = builder.build();
        job.execute();
    }

    public static void printByteArray(byte[] content, Collection<PrinterSocket> sockets) throws Exception {
        Objects.requireNonNull(sockets, "sockets");
        Objects.requireNonNull(content, "content");
        Builder builder = new Builder()
                .addPrinters(sockets)
                .addContent(content);
        LabelPrintJob job = builder.build();
        job.execute();
    }

    public static void main(String[] args) throws Exception {
        PrinterSocket defaultPrinter = new OutputStreamPrinter(System.out);
        String contentString = "^XA\n" +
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
        // The sample has no printer lines, so System.out is the only destination.
        LabelContent labelContent = LabelContent.parse(contentString);
        Builder b = new Builder()
                .addPrinter(defaultPrinter)
                .addPrinters(labelContent.printerNames)
                .addContent(labelContent.compileOutput(), "UTF-8");
        LabelPrintJob job = b.build();
        job.execute();
    }
}
