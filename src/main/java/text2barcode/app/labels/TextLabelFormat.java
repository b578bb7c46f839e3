package text2barcode.app.labels;

import text2barcode.model.T2bLabelCsv;

/**
 * A label format whose records come from a data source, with an optional pallet label printed
 * every palletInterval copies or items.
 */
public class TextLabelFormat extends T2bLabelCsv {

    public enum PalletIntervalMode { BY_COPIES, BY_ITEMS }

    public String charset = "UTF-8";
    public String palletLabelCode = "";
    public int palletInterval;
    public PalletIntervalMode palletIntervalMode = PalletIntervalMode.BY_ITEMS;
    public DatabaseConfig databaseConfig;

    public TextLabelFormat(String uid, String name, String code) {
        super(uid, name, code);
    }
}
