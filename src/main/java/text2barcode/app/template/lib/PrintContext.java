/*
 * Ties a template to its print strategy and listener, and turns each kind of input (raw text,
 * images, PDF pages or CSV rows) into one or more print jobs. Every public print path ends in
 * printRaw(String, List) or printImage(BufferedImage, List), which build a fresh executor per job
 * with createExecutor and hand the data to the strategy. printFile picks the path from the
 * template's filePrintMode. Streams and image sequences passed in are closed by the method that
 * reads them, and printers found in CSV values are added to a job alongside the template's own
 * printer.
 */
package text2barcode.app.template.lib;

import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import juno.io.IOUtils;
import juno.util.Lists;
import juno.util.Strings;

import text2barcode.app.labels.TextLabelFormat;
import text2barcode.app.printer.LabelContent;
import text2barcode.app.printer.LabelPrintExecutor;
import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.printer.PrintListener;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.lib.data.CsvConfig;
import text2barcode.lib.data.CsvReader;
import text2barcode.lib.graphics.ImageSequence;
import text2barcode.lib.graphics.PdfImage;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.PdfLabelCutUtils;

public class PrintContext {

    public final T2bTemplate template;
    public final PrintStrategy printStrategy;
    public final PrintListener listener;

    public PrintContext(T2bTemplate template, PrintStrategy printStrategy, PrintListener listener) {
        this.template = template;
        this.printStrategy = printStrategy;
        this.listener = listener;
    }

    /**
     * Constructors without a strategy take it from PrintStrategyFactory, and those without a
     * listener pass null to the executor.
     */
    public PrintContext(T2bTemplate template, PrintListener listener) {
        this(template, PrintStrategyFactory.getStrategy(template), listener);
    }

    public PrintContext(T2bTemplate template, PrintStrategy printStrategy) {
        this(template, printStrategy, null);
    }

    public PrintContext(T2bTemplate template) {
        this(template, PrintStrategyFactory.getStrategy(template), null);
    }

    public void printRaw(String data, List<PrinterSocket> extraPrinters) throws Exception {
        // Each "xDivider"-separated fragment is printed as its own job
        if (data.contains("xDivider")) {
            // split drops trailing empty strings, so a marker at the very end adds no job, while a
            // marker at the start yields an empty first fragment that is still printed;
            // "AxDividerB" prints "A" and then "B".
            String[] split = data.split("xDivider");
            for (String fragment : split) {
                PrintExecutor executor = createExecutor(extraPrinters);
                this.printStrategy.printRaw(executor, fragment, this.template);
            }
        } else {
            PrintExecutor executor = createExecutor(extraPrinters);
            this.printStrategy.printRaw(executor, data, this.template);
        }
    }

    public void printRaw(String data) throws Exception {
        printRaw(data, Collections.<PrinterSocket>emptyList());
    }

    public void printRaw(InputStream inputStream, List<PrinterSocket> extraPrinters) throws Exception {
        // The stream is closed after reading, including the FileInputStream opened by printFile.
        try (InputStream in = inputStream) {
            String data = IOUtils.readString(in);
            printRaw(data, extraPrinters);
        }
    }

    public void printRaw(InputStream inputStream) throws Exception {
        printRaw(inputStream, Collections.<PrinterSocket>emptyList());
    }

    public void printImage(BufferedImage image, List<PrinterSocket> extraPrinters) throws Exception {
        PrintExecutor executor = createExecutor(extraPrinters);
        PixelImageSwing imageSwing = new PixelImageSwing(image);
        this.printStrategy.printGraphics(executor, imageSwing, this.template);
    }

    public void printImage(BufferedImage image) throws Exception {
        printImage(image, Collections.<PrinterSocket>emptyList());
    }

    public void printImage(InputStream inputStream, List<PrinterSocket> extraPrinters) throws Exception {
        try (InputStream in = inputStream) {
            BufferedImage image = ImageIO.read(in);
            // ImageIO.read returns null when no installed reader accepts the data, and that case
            // is turned into an IOException here.
            if (image == null) {
                throw new IOException("Unsupported image format");
            }
            printImage(image, extraPrinters);
        }
    }

    public void printImage(InputStream inputStream) throws Exception {
        printImage(inputStream, Collections.<PrinterSocket>emptyList());
    }

    public void printImageSequence(ImageSequence images, List<PrinterSocket> extraPrinters) throws Exception {
        // Each page is printed as a separate image job, and the sequence is closed once all pages
        // are done or a page fails.
        try (ImageSequence sequence = images) {
            while (sequence.hasMoreElements()) {
                BufferedImage image = sequence.nextElement();
                printImage(image, extraPrinters);
            }
        }
    }

    public void printImageSequence(ImageSequence images) throws Exception {
        printImageSequence(images, Collections.<PrinterSocket>emptyList());
    }

    public void printCsv(File file) throws Exception {
        // If formatUid names a known format, every row uses it; otherwise the text Strings.subStr
        // takes from formatUid between "%" marks is used as a column name, and each row's value in
        // that column names the format.
        TextLabelFormat defaultFormat = TextLabelFormat.findByUid(this.template.formatUid);
        String dynamicColumnName = Strings.subStr(this.template.formatUid, "%", "%");
        // Empty lines are dropped by the reader, and rows that are still empty are skipped in the
        // loop below.
        CsvConfig config = new CsvConfig()
                .setSkipHeaderRecord(this.template.firstRecordAsHeader)
                .setDelimiter(this.template.fileDelimiter)
                .setIgnoreEmptyLines(true)
                .setCharset(this.template.fileCharset);
        try (CsvReader csvReader = CsvReader.open(file, config)) {
            Log.d("PrintContext.printCsv:"
                + "\n\tfile:" + file
                + "\n\tcolumns:" + csvReader.getColumnNames()
                + "\n\tformatUid:" + this.template.formatUid
                + "\n\tfirstRecordAsHeader:" + this.template.firstRecordAsHeader
                + "\n\tfileDelimiter:" + this.template.fileDelimiter);
            while (csvReader.next()) {
                if (csvReader.isCurrentRowEmpty())
                    continue;

                // All cell values of the row are scanned by LabelContent for printer names and
                // label formats, so these can appear in any column.
                String aggregatedCsvValues = joinValues(csvReader);
                PrinterSocket extractedPrinter = extractPrinter(aggregatedCsvValues);
                TextLabelFormat extractedFormat = extractLabelFormat(aggregatedCsvValues);
                // A new list is made per row, so a printer found in one row does not carry over to
                // the next.
                List<PrinterSocket> extraPrinters = new ArrayList<>();

                if (extractedPrinter != null) {
                    extraPrinters.add(extractedPrinter);
                }

                if (defaultFormat != null) {
                    String data = TextLabelFormat.fillLabelCode(csvReader, defaultFormat.code);
                    printRaw(data, extraPrinters);
                } else {
                    // When this row's value names no known format, this branch prints nothing for
                    // the row.
                    String dynamicColumnValue = csvReader.getString(dynamicColumnName);
                    TextLabelFormat dynamicFormat = TextLabelFormat.findByName(dynamicColumnValue);
                    if (dynamicFormat != null) {
                        String data = TextLabelFormat.fillLabelCode(csvReader, dynamicFormat.code);
                        printRaw(data, extraPrinters);
                    }
                }

                // Runs in addition to the branch above, so a row that resolves a format and also
                // names one in its values is printed twice, once per format.
                if (extractedFormat != null) {
                    String data = TextLabelFormat.fillLabelCode(csvReader, extractedFormat.code);
                    printRaw(data, extraPrinters);
                }
            }
        }
    }

    /**
     * Une todos los valores de la fila actual en un único texto, separados por
     * saltos de línea, para buscar en ellos impresoras y formatos.
     */
    private static String joinValues(CsvReader csvReader) {
        StringBuilder sb = new StringBuilder();
        String[] headers = csvReader.getColumnNames();
        for (int i = 0; i < headers.length; i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(csvReader.getValue(i));
        }
        return sb.toString();
    }

    private static PrinterSocket extractPrinter(String csvValues) {
        List<PrinterSocket> printers = new ArrayList<>();
        LabelContent.extractPrinterNames(csvValues, printers);
        // When several printers appear in a row, only the last is used; the null check in printCsv
        // covers rows with none.
        return Lists.getLast(printers);
    }

    private static TextLabelFormat extractLabelFormat(String csvValues) {
        List<TextLabelFormat> formats = new ArrayList<>();
        LabelContent.extractLabelFormats(csvValues, formats);
        return Lists.getLast(formats);
    }

    public void printFile(File file) throws Exception {
        Log.d("PrintContext.printFile: %s", file);
        // Only these four modes are handled; RAW and IMAGE read the file as a stream, PDF prints
        // page images, and CSV prints per row.
        switch (template.filePrintMode) {
            case RAW:
                printRaw(new FileInputStream(file));
                break;
            case PDF: {
                File pdf = file;
                // When cropping is on, the cropped file from PdfLabelCutUtils is printed instead
                // of the original, and a log message is sent.
                if (template.shouldCropPdf) {
                    pdf = PdfLabelCutUtils.cutPdf(template, file);
                    Events.notifyLog(Lang.get("file.cutted", file.getName()));
                }
                printImageSequence(new PdfImage(pdf));
                break;
            }
            case IMAGE:
                printImage(new FileInputStream(file));
                break;
            case CSV:
                printCsv(file);
                break;
        }
    }

    private PrintExecutor createExecutor(List<PrinterSocket> extraPrinters) throws Exception {
        // The extra printers are copied into a new list, so adding the template's printer never
        // changes the caller's list, which may be the immutable Collections.emptyList().
        LabelPrintExecutor executor = new LabelPrintExecutor(new ArrayList<>(extraPrinters), listener);
        // The template's printer is added after any extra printers, and only when it has a printer
        // name.
        if (Strings.isNotEmpty(this.template.printername())) {
            executor.printers.add(PrinterSocketFactory.createFromTemplate(this.template));
        }
        return executor;
    }
}
