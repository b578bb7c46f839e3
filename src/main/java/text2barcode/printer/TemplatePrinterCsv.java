/*
 * Prints labels for each record of a delimited file, filling label codes with that record's
 * values. printLabels reads the file with CsvReader using the template's delimiter and header
 * settings. For each record it joins the values and looks for embedded printer and format
 * directives through T2bReplacement. A TemplatePrinter per record then prints the code of each
 * format that applies: the template's default format or one named by a column, plus any format
 * found in the values and one matched by file name. Each record gets a new PrintJobService, so a
 * printer taken from one record does not carry into the next.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import juno.util.Collect;
import juno.util.Strings;

import text2barcode.model.T2bLabelCsv;
import text2barcode.model.T2bReplacement;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.CsvReader;
import text2barcode.utils.Log;

public class TemplatePrinterCsv
{
    final T2bTemplate template;

    public TemplatePrinterCsv(T2bTemplate template)
    {
        this.template = template;
    }

    private CsvReader createReader(File file) throws IOException
    {
        // The file is read as UTF-8, and firstRecordAsHeader decides whether the first record
        // supplies column names instead of being printed.
        return new CsvReader.Builder(file, "UTF-8")
                .setSkipHeaderRecord(template.firstRecordAsHeader)
                .setDelimiter(template.fileDelimiter)
                .build();
    }

    public void printLabels(File file) throws Exception
    {
        Log.d("TemplatePrinterCsv.printLabels '%s'", file);
        T2bLabelCsv defaultFormat = T2bLabelCsv.findByUid(template.formatUid);
        T2bLabelCsv filenameBasedFormat = T2bLabelCsv.findByFileName(file);
        // Text between % signs in formatUid names a column whose value selects the format for each
        // record, used only when no default format is found.
        String dynamicColumnName = Strings.subStr(template.formatUid, "%", "%");

        try(CsvReader csvReader = createReader(file))
        {
            while (csvReader.next())
            {
                PrintJobService jobService = new PrintJobService();

                // Values are joined with newlines so that directives in any column are found by
                // one scan.
                String aggregatedCsvValues = joinValues(csvReader);

                PrinterSocket   extractedPrinter = extractPrinter(aggregatedCsvValues);
                T2bLabelCsv extractedFormat = extractLabelFormat(aggregatedCsvValues);

                if (extractedPrinter != null)
                {
                    jobService.printers.add(extractedPrinter);
                }
                printLabelsBasedOnFormat(jobService, csvReader, defaultFormat, dynamicColumnName, extractedFormat, filenameBasedFormat);
            }
        }
    }

    private static String joinValues(CsvReader csvReader)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < csvReader.getValueCount(); i++)
        {
            if (i > 0)
            {
                sb.append("\n");
            }
            sb.append(csvReader.getValue(i));
        }
        return sb.toString();
    }

    private static PrinterSocket extractPrinter(String csvValues)
    {
        List<PrinterSocket> printers = new ArrayList<>();
        T2bReplacement.extractPrinters(csvValues, printers);
        // When several printers are found, the last one is used.
        return Collect.last(printers);
    }

    private static T2bLabelCsv extractLabelFormat(String csvValues)
    {
        List<T2bLabelCsv> formats = new ArrayList<>();
        T2bReplacement.extractFormats(csvValues, formats);
        return Collect.last(formats);
    }

    private void printLabelsBasedOnFormat(PrintJobService jobService, CsvReader csvReader, T2bLabelCsv defaultFormat, String dynamicColumnName, T2bLabelCsv extractedFormat, T2bLabelCsv filenameBasedFormat) throws Exception
    {
        TemplatePrinter templatePrinter = new TemplatePrinter(template);
        templatePrinter.jobService = jobService;
        // The default format takes precedence over the column-selected one. The extracted and
        // file-name formats print in addition, so one record can lead to up to three printRaw
        // calls.
        if (defaultFormat != null)
        {
            templatePrinter.printRaw(formatLabelCode(csvReader, defaultFormat));
        }
        else
        {
            String dynamicColumnValue = csvReader.getValue(dynamicColumnName);
            T2bLabelCsv dynamicFormat = T2bLabelCsv.findByName(dynamicColumnValue);
            if (dynamicFormat != null)
            {
                templatePrinter.printRaw(formatLabelCode(csvReader, dynamicFormat));
            }
        }

        if (extractedFormat != null)
        {
            templatePrinter.printRaw(formatLabelCode(csvReader, extractedFormat));
        }

        if (filenameBasedFormat != null)
        {
            templatePrinter.printRaw(formatLabelCode(csvReader, filenameBasedFormat));
        }
    }

    private static String getColumnName(List<String> columnNames, int columnIndex)
    {
        // Without a header, placeholders use zero-based positions, e.g. %0% for the first column.
        return columnNames == null ? Integer.toString(columnIndex) : columnNames.get(columnIndex);
    }

    private static String formatLabelCode(CsvReader csvReader, T2bLabelCsv format)
    {
        String code = format.code;
        List<String> columnNames = csvReader.getColumnNames();
        for (int i = 0; i < csvReader.getValueCount(); i++)
        {
            String columnName = getColumnName(columnNames, i);
            String value = csvReader.getValue(i);
            // Example: header sku,qty and record A1,3 turn "^FD%sku%^FS" into "^FDA1^FS";
            // placeholders with no matching column stay in the code.
            code = code.replace("%" + columnName + "%", value);
        }
        return code;
    }
}
