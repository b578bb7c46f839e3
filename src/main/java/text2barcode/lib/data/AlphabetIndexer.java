package text2barcode.lib.data;

/**
 * Column names for data without a header row, as in a spreadsheet: A, B, ..., Z, AA, AB...
 */
public final class AlphabetIndexer {

    private AlphabetIndexer() {
    }

    public static String[] generateHeaders(int count) {
        String[] headers = new String[count];
        for (int i = 0; i < count; i++) {
            StringBuilder name = new StringBuilder();
            for (int n = i + 1; n > 0; n = (n - 1) / 26) {
                name.insert(0, (char) ('A' + (n - 1) % 26));
            }
            headers[i] = name.toString();
        }
        return headers;
    }
}
