package text2barcode.components;

/**
 * A panel of the main window, refreshed from its data when it is shown.
 */
public interface TabPanel {

    void updateComponent();
}
