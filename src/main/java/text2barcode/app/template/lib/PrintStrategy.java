package text2barcode.app.template.lib;

import com.dalvitro.sdk.graphics.PixelImage;

import text2barcode.app.printer.PrintExecutor;
import text2barcode.app.template.models.T2bTemplate;

/**
 * Define la estrategia para imprimir texto RAW o imágenes ({@link PixelImage})
 * a través de un {@link PrintExecutor}.
 */
public interface PrintStrategy {

    /**
     * Each call receives an executor created for that job. printGraphics may throw when the mode
     * has no image support.
     */
    void printRaw(PrintExecutor executor, String data, T2bTemplate template) throws Exception;

    void printGraphics(PrintExecutor executor, PixelImage image, T2bTemplate template) throws Exception;
}
