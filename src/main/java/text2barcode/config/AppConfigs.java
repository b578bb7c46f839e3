package text2barcode.config;

import text2barcode.utils.FileManager;

/**
 * Fixed settings of the program and of its free version.
 */
public final class AppConfigs {

    public static final String PATH_FORMATS = FileManager.path(FileManager.userDataDir, "formats");

    private AppConfigs() {
    }

    public static int getPrintLimitForFreeVersion() {
        return 10;
    }

    public static int getTemplatesLimitForFreeVersion() {
        return 3;
    }

    public static int getSecsWaitingHideAds() {
        return 10;
    }
}
