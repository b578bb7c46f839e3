/*
 * Maps a template's printerMode to one of four shared strategy instances: 1 to ZPL, 2 to ESC/POS,
 * 3 to TSPL, and a null template or any other mode to the generic one. The same instances serve
 * every print, so strategies must keep no per-print state.
 */
package text2barcode.app.template.lib;

import text2barcode.app.template.models.T2bTemplate;

public class PrintStrategyFactory {
    private static final PrintStrategy GENERIC = new GenericPrintStrategy();
    private static final PrintStrategy ESC_POS = new EscPosPrintStrategy();
    private static final PrintStrategy ZPL = new ZplPrintStrategy();
    private static final PrintStrategy TSPL = new TsplPrintStrategy();

    public static PrintStrategy getStrategy(T2bTemplate template) {
        if (template == null)
            return GENERIC;
        switch (template.printerMode) {
            case 1:
                return ZPL;
            case 2:
                return ESC_POS;
            case 3:
                return TSPL;
            default:
                return GENERIC;
        }
    }
}
