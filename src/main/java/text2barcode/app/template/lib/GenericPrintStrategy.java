/*
 * Default strategy for text printers. printRaw applies the template's replacements and inputs to
 * the label data, wraps the result in the template's prefix and suffix, and sends the whole string
 * to the executor with the template codepage, while printGraphics rejects images. The static
 * helpers are shared with subclasses such as EscPosPrintStrategy, which overrides printGraphics
 * and uses writeToOutputStream to build byte output.
 */
package text2barcode.app.template.lib;

import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;

import juno.util.Strings;

import text2barcode.app.printer.Input;
import text2barcode.app.printer.LabelContent;
import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.template.models.T2bReplacement;
import text2barcode.app.template.models.T2bTemplate;
import text2barcode.utils.Log;

/**
 * Estrategia de impresión que aplica replacements e inyecciones al texto
 * y delega la impresión al PrintExecutor. No admite imágenes.
 */
public class GenericPrintStrategy implements PrintStrategy {

    @Override
    public void printRaw(PrintExecutor executor, String data, T2bTemplate template) throws Exception {
        Log.d("GenericPrintStrategy.printRaw: len:%s charset:%s", data.length(), template.codepage);
        StringBuilder contentBuilder = new StringBuilder();
        // Prefix and suffix are added as they are; only the label data goes through
        // prepareLabelRaw.
        appendIfNotEmpty(contentBuilder, template.prefix);
        contentBuilder.append(prepareLabelRaw(data, template));
        appendIfNotEmpty(contentBuilder, template.suffix);

        executor.execute(contentBuilder.toString(), template.codepage);
    }

    protected String prepareLabelRaw(String data, T2bTemplate template) throws Exception {
        // Replacements run first, so text that insertInputsIntoData adds afterwards is not altered
        // by them.
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        data = Input.insertInputsIntoData(data, template.textInyection);
        return data;
    }

    @Override
    public void printGraphics(PrintExecutor executor, PixelImage image, T2bTemplate template) throws Exception {
        Log.d("GenericPrintStrategy.printGraphics: w:"+image.getWidth()+" h:"+image.getHeight());
        // Always throws after logging the size, so image and PDF printing need a strategy that
        // overrides this method.
        throw new UnsupportedOperationException("Generic mode does not support images");
    }

    public static void writeToOutputStream(ByteArrayOutputStream baos, String content, String charset, PrintExecutor executor) throws Exception {
        if (Strings.isNotEmpty(content)) {
            // Empty content writes nothing; otherwise the executor compiles the content, and the
            // result is encoded with the given charset before being appended to the buffer.
            String labelContent = executor.compile(content, charset);
            byte[] bytes = LabelContent.getBytes(labelContent, charset);
            baos.write(bytes);
        }
    }

    public static void appendIfNotEmpty(StringBuilder contentBuilder, String text) {
        if (Strings.isNotEmpty(text)) contentBuilder.append(text);
    }

}
