/*
 * Binds one template to a print strategy and an optional listener, and turns raw text, streams,
 * images, PDF pages and CSV rows into jobs for that strategy. Every job builds its printer list
 * afresh from the template printer plus any extra sockets. printFile picks the path from the
 * template file print mode. CSV rows are filled into label formats and then go through the same
 * raw-text path as plain data.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Lists;
import juno.util.Strings;

import text2barcode.datasource.CsvReader;
import text2barcode.events.Events;
import text2barcode.imaging.ImageSequence;
import text2barcode.imaging.PdfImage;
import text2barcode.models.T2bTemplate;
import text2barcode.models.TextLabelFormat;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintScript;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.ImageUtils;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.PdfLabelCutUtils;

public class PrintContext {

    /**
     * Current template config.
     */
    public final T2bTemplate template;
    /**
     * Chosen by PrintStrategyFactory from the template unless a constructor is given one.
     */
    public final PrintStrategy printStrategy;
    /**
     * May be null; it is passed as is to every strategy call.
     */
    public final PrintListener listener;

    public PrintContext(T2bTemplate template, PrintStrategy printStrategy, PrintListener listener) {
        this.template = template;
        this.printStrategy = printStrategy;
        this.listener = listener;
    }

    public PrintContext(T2bTemplate template, PrintListener listener) {
        this(template, PrintStrategyFactory.getStrategy(template), listener);
    }

    public PrintContext(T2bTemplate template, PrintStrategy printStrategy) {
        this(template, printStrategy, null);
    }

    public PrintContext(T2bTemplate template) {
        this(template, PrintStrategyFactory.getStrategy(template), null);
    }

    /**
     * Print a fragment of script or raw data.
     * <p>
     * If the data contains "xDivider", it is split there and each fragment is printed as a separate job.
     * </p>
     *
     * @throws Exception
     */
    public void printRaw(String data, List<PrinterSocket> extraPrinters) throws Exception {
        // Data must not be null; contains throws on null before any job is sent.
        if (data.contains("xDivider")) {
            // String.split drops trailing empty fragments, but a leading divider still yields an
            // empty first fragment, which is printed as its own job.
            String[] split = data.split("xDivider");
            for (String fragment : split) {
                // A new list is built for each fragment, so the template printer is created again
                // through the factory for every job.
                List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
                printStrategy.printRaw(jobPrinters, fragment, template, listener);
            }
        } else {
            List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
            printStrategy.printRaw(jobPrinters, data, template, listener);
        }
    }

    public void printRaw(String data) throws Exception {
        printRaw(data, Collections.emptyList());
    }

    /**
     * Reads the whole stream as text and prints it. The stream is closed afterwards.
     *
     * @param inputStream
     */
    public void printRaw(InputStream inputStream, List<PrinterSocket> extraPrinters) throws Exception {
        // try-with-resources closes the caller's stream even when reading or printing fails.
        try (InputStream in = inputStream) {
            String data = IOUtils.readString(in);
            printRaw(data, extraPrinters);
        }
    }

    public void printRaw(InputStream inputStream) throws Exception {
        printRaw(inputStream, Collections.emptyList());
    }

    public void printImage(BufferedImage image, List<PrinterSocket> extraPrinters) throws Exception {
        List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
        // Each BufferedImage is wrapped for the graphics library and becomes a separate job with
        // its own printer list.
        PixelImageSwing px = new PixelImageSwing(image);
        printStrategy.printGraphics(jobPrinters, px, template, listener);
    }

    public void printImage(BufferedImage image) throws Exception {
        printImage(image, Collections.emptyList());
    }

    public void printImageSequence(ImageSequence images, List<PrinterSocket> extraPrinters) throws Exception {
        // The sequence is closed when the loop ends or a page fails; pages print in order, one job
        // each.
        try (ImageSequence sequence = images) {
            while (sequence.hasMoreElements()) {
                BufferedImage image = sequence.nextElement();
                printImage(image, extraPrinters);
            }
        }
    }

    public void printImageSequence(ImageSequence images) throws Exception {
        printImageSequence(images, Collections.emptyList());
    }

    public void printCsv(File file) throws Exception {
        // When formatUid names a known format, every row uses it and the per-row column lookup
        // below is skipped.
        TextLabelFormat defaultFormat = TextLabelFormat.findByUid(template.formatUid);
        // Otherwise the text that Strings.subStr takes between '%' markers in formatUid is used as
        // the column whose value names each row's format.
        String dynamicColumnName = Strings.subStr(template.formatUid, "%", "%");
        CsvReader.Builder csvConfig = new CsvReader.Builder()
                .firstRecordAsHeader(template.firstRecordAsHeader)
                .delimiter(template.fileDelimiter)
                .ignoreEmptyLines(true)
                .charset(template.fileCharset);

        try (CsvReader csvReader = csvConfig.open(file)) {
            Log.d("PrintContext.printCsv:"
                    + "\n\tfile:" + file
                    + "\n\tcolumns:" + Arrays.toString(csvReader.getColumnNames())
                    + "\n\tformatUid:" + template.formatUid
                    + "\n\tfirstRecordAsHeader:" + template.firstRecordAsHeader
                    + "\n\tfileDelimiter:" + template.fileDelimiter);

            while (csvReader.next()) {
                // Empty rows are skipped before any printer or format is read from them.
                if (csvReader.isCurrentRowEmpty()) {
                    continue;
                }

                // Each row may name its own printer and label format.
                String aggregatedCsvValues = joinValues(csvReader);
                // The row's values are joined and scanned for printer and label format names; when
                // several are found, the last one wins.
                PrinterSocket extractedPrinter = extractPrinter(aggregatedCsvValues);
                TextLabelFormat extractedFormat = extractLabelFormat(aggregatedCsvValues);
                List<PrinterSocket> extraPrinters = new ArrayList<>();
                if (extractedPrinter != null) {
                    extraPrinters.add(extractedPrinter);
                }

                // A row can print twice: once with the default or column-named format, and again
                // with a format named inside the row.
                if (defaultFormat != null) {
                    String data = TextLabelFormat.fillLabelCode(csvReader, defaultFormat.code);
                    printRaw(data, extraPrinters);
                } else {
                    String dynamicColumnValue = csvReader.getString(dynamicColumnName);
                    TextLabelFormat dynamicFormat = TextLabelFormat.findByName(dynamicColumnValue);
                    // A column value that names no known format prints nothing here, though a
                    // format named in the row can still print below.
                    if (dynamicFormat != null) {
                        String data = TextLabelFormat.fillLabelCode(csvReader, dynamicFormat.code);
                        printRaw(data, extraPrinters);
                    }
                }

                if (extractedFormat != null) {
                    String data = TextLabelFormat.fillLabelCode(csvReader, extractedFormat.code);
                    printRaw(data, extraPrinters);
                }
            }
        }
    }

    private static String joinValues(CsvReader csvReader) {
        StringBuilder sb = new StringBuilder();
        String[] headers = csvReader.getColumnNames();
        // Columns are counted by the header names, so values past the last header are not joined.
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
        PrintScript.extractPrinterNames(csvValues, printers);
        return Lists.getLast(printers);
    }

    private static TextLabelFormat extractLabelFormat(String csvValues) {
        List<TextLabelFormat> formats = new ArrayList<>();
        PrintScript.extractLabelFormats(csvValues, formats);
        return Lists.getLast(formats);
    }

    /**
     * Print a file according to the template file print mode. PDF files are
     * cropped first if the template asks for it.
     *
     * @param file
     * @throws Exception
     */
    public void printFile(File file) throws Exception {
        // Modes not handled below fall to the default branch and print nothing.
        Log.d("PrintContext.printFile: %s", file);
        switch (template.filePrintMode) {
            case RAW: {
                // The file stream is closed by printRaw(InputStream) once it has been read.
                printRaw(new FileInputStream(file));
                break;
            }
            case PDF: {
                File pdf;
                if (template.shouldCropPdf) {
                    // Cropping writes a separate PDF and prints that one, while the log message
                    // uses the original file name.
                    pdf = PdfLabelCutUtils.cutPdf(template, file);
                    Events.notifyLog(Lang.get("file.cutted", file.getName()));
                } else {
                    pdf = file;
                }
                // Each rendered page goes through printImage as a separate job.
                printImageSequence(PdfImage.from(pdf));
                break;
            }
            case IMAGE: {
                printImage(ImageUtils.readBufferedImageFromFileOrThrow(file));
                break;
            }
            case CSV: {
                printCsv(file);
                break;
            }
            default: {
                break;
            }
        }
    }
}
