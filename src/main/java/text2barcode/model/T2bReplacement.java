package text2barcode.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.zpl.ZplResize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.util.Collect;
import juno.util.Strings;

import text2barcode.printing.LabelContent;

/**
 * A text replacement of a template, and the directives read out of print data: PRINTERNAME: lines
 * and an IP followed by a port on the next line choose printers, RESIZE scales ZPL, LABELFORMAT:
 * inserts a stored label format.
 */
public class T2bReplacement {

    private static final Pattern PATTERN_SIZE = Pattern.compile("\\^(PW|LL)[0-9]+|\\^MN[A-Z](,[0-9]+)?");

    @JsonProperty
    public String search = "";
    @JsonProperty
    public String replace = "";

    public static String applyAllReplacements(String data, List<T2bReplacement> replacements) {
        if (replacements != null) {
            for (T2bReplacement it : replacements) {
                if (Strings.isNotEmpty(it.search)) {
                    data = data.replace(it.search, it.replace);
                }
            }
        }
        return data;
    }

    /**
     * Comments out the label's own width, length and media commands so the template's size rules.
     */
    public static String removeSizeCommands(String data) {
        return PATTERN_SIZE.matcher(data).replaceAll("^FX");
    }

    /**
     * Takes the printer and resize directives out of the data; the last RESIZE sets zplResize.
     */
    public static String extract(String data, List<PrinterSocket> printers, ZplResize zplResize) {
        data = extractPrinters(data, printers);
        List<ZplResize> resizes = new ArrayList<>();
        data = LabelContent.extractResizeCommands(data, resizes);
        if (!resizes.isEmpty()) {
            zplResize.factor = Collect.last(resizes).factor;
        }
        return extractFormats(data, new ArrayList<>());
    }

    public static String extractPrinters(String data, List<PrinterSocket> printers) {
        data = LabelContent.extractPrinterNames(data, printers);
        return LabelContent.extractPrinterByIp(data, printers);
    }

    public static String extractFormats(String data, List<T2bLabelCsv> formats) {
        return LabelContent.extractLabelFormats(data, formats);
    }
}
