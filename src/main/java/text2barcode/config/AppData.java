/*
 * Holds application preferences and license data as one lazily loaded instance backed by a JSON
 * file in the application data directory. get reads the file once, and any read failure or empty
 * result yields an object with the field defaults. Callers change the public fields directly and
 * then call guardar or guardarOrFail to write the whole object back. vigente checks the stored
 * license dates against the clock and records the current time as the last use.
 */
package text2barcode.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.Calendar;

import text2barcode.db.JsonMapper;
import text2barcode.printer.PrintJobService;
import text2barcode.utils.FileManager;
import text2barcode.utils.SwingUtil;

public final class AppData {

    /**
     * Points to app_pref.json inside a pref folder of the application data directory.
     */
    private static final File FILE = FileManager.file(FileManager.appDataDir, "pref", "app_pref.json");

    private static AppData instance;

    /* VARIABLES DE PRUEBA */
    @JsonProperty("date_a")
    public long fecha_inicio = 0;
    /**
     * Stays 0 until a license is activated, and vigente treats an end of 0 as already expired.
     */
    @JsonProperty("date_b")
    public long fecha_fin = 0;
    @JsonProperty("date_c")
    public long fecha_uso = 0;
    /* VARIABLES DE LICENCIA */
    @JsonProperty
    public String versionAct;
    @JsonProperty
    public String license = "";
    @JsonProperty
    public String emailCli = "";
    /**
     * LicenseConfig compares this value against its key; an empty string means no license is
     * active.
     */
    @JsonProperty("key")
    public String encryptedKey = "";
    /* SHARED PREFERENCES */
    @JsonProperty
    public String deviceId = null;
    /* WebPrint */
    @JsonProperty
    public boolean webAutoRun = true;
    @JsonProperty
    public int webPrintPort = 9100;
    @JsonProperty
    public boolean webEnabledTemplates = true;
    @JsonProperty
    public boolean webIsHardwareAcceleration = true;
    @JsonProperty
    public String webFilterPrinter = "";
    @JsonProperty
    public String webCodePage = PrintJobService.DEFAULT_CODE_PAGE;

    @JsonProperty
    public String folderForFormats = AppConfigs.PATH_FORMATS;

    private AppData() {
    }

    /**
     * The method is synchronized, so the first caller loads the file while other callers wait, and
     * all of them then share the one instance.
     */
    public static synchronized AppData get() {
        if (instance == null) {
            synchronized (AppData.class) {
                if (instance == null) {
                    instance = load();
                }
            }
        }
        return instance;
    }

    private static AppData load() {
        try {
            AppData regedit = JsonMapper.getInstance().readObject(FILE, AppData.class);
            // A null read result is handled like a missing file.
            return regedit == null ? new AppData() : regedit;
        } catch (Exception e) {
            // Any read or parse failure falls back to defaults, and the next save overwrites the
            // file with them.
            return new AppData();
        }
    }

    /**
     * Guarda el registro actual al fichero del sistema principal.
     *
     * @throws java.lang.Exception
     */
    public synchronized void guardarOrFail() throws Exception{
        try {
            // Creates any missing folders so that the first save can write the file.
            FILE.getParentFile().mkdirs();
            JsonMapper.getInstance().writeObject(FILE, this);
        } catch (Exception e) {
            // Every failure, whatever its cause, is replaced by this fixed message with permission
            // instructions.
            throw new Exception(""
                    + "The data could not be saved to the registry. \n"
                    + "You do not have the necessary permissions. \n\n"
                    + "Run the following commands: \n"
                    + "\t\tsudo mkdir \"/usr/local/var/Text2 Barcode\" \n"
                    + "\t\tsudo chmod 755 \"/usr/local/var/Text2 Barcode\" ");
        }
    }
    
    /**
     * Guarda el registro actual, si encunetra un error al guardar mostrara un
     * informade descriptivo al usuario.
     */
    public void guardar(){
        try {
            guardarOrFail();
        } catch (Exception e) {
            // Shows the error in a dialog with no parent window instead of passing it on to the
            // caller.
            SwingUtil.showError(null, e);
        }
    }


    public boolean vigente() {
        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        
        // A last use later than now means the system clock is behind the stored value.
        if(fecha_uso > todayMillis){
            return false;
        }
        
        // With the default end of 0 any current time is later, so a record that was never
        // activated fails here.
        if(todayMillis > fecha_fin){
            return false;
        }

        // Each successful check writes the file; millisecond times almost always differ, so nearly
        // every call saves.
        if(fecha_uso != todayMillis){
            fecha_uso = todayMillis;
            guardar();
        }
        return true;
    }

}
