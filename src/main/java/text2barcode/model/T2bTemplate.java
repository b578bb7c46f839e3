package text2barcode.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.zpl.ZplLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import text2barcode.db.JsonDB;
import text2barcode.db.JsonDao;
import text2barcode.db.JsonModel;

/**
 * A print service: which files to pick up from which folder, how to print them and on which
 * printer. Stored as JSON in the user's data folder.
 */
public class T2bTemplate extends JsonModel implements Comparable<T2bTemplate> {

    public static final JsonDao<T2bTemplate> dao = JsonDB.getDao(T2bTemplate.class);

    public enum ServiceType { fileScan, none }

    public enum FilePrintMode { RAW, PDF, IMAGE, CSV }

    @JsonProperty
    public String name = "";
    @JsonProperty
    public ServiceType serviceType = ServiceType.fileScan;
    /* Watched folder and the files taken from it */
    @JsonProperty
    public String folder = "";
    @JsonProperty
    public FilePrintMode filePrintMode = FilePrintMode.RAW;
    @JsonProperty
    public String lookFileExt = "txt";
    @JsonProperty
    public boolean isLookFileName;
    @JsonProperty
    public String lookFileName = "";
    @JsonProperty
    public boolean isUnzip;
    @JsonProperty
    public boolean removeResiduesTheZip;
    /** 0 moves the file to trash, 1 changes its extension to postChangeExt. */
    @JsonProperty
    public int postFileAction;
    @JsonProperty
    public String postChangeExt = "printed";
    /* CSV files */
    @JsonProperty
    public String formatUid = "";
    @JsonProperty
    public String fileDelimiter = ",";
    @JsonProperty
    public boolean firstRecordAsHeader = true;
    /** 0 driver printer (printerName), 1 network printer (printerUid, host:port), 3 file (printerPath). */
    @JsonProperty
    public int printerType;
    @JsonProperty
    public String printerName = "";
    @JsonProperty
    public String printerUid = "";
    @JsonProperty
    public String printerPath = "";
    @JsonProperty
    public String printerPdf = "";
    @JsonProperty
    public boolean isHardwareAcceleration = true;
    /** 0 raw, 1 ZPL, 2 ESC/POS. */
    @JsonProperty
    public int printerMode;
    @JsonProperty
    public int printerDpi = 203;
    @JsonProperty
    public String codepage = "UTF-8";
    /** 0 black and white, 1 dithering. */
    @JsonProperty
    public int imageFilterType;
    /* Label size and gap in millimetres */
    @JsonProperty
    public float w;
    @JsonProperty
    public float h;
    @JsonProperty
    public boolean isGap;
    @JsonProperty
    public float gap;
    @JsonProperty
    public String prefix = "";
    @JsonProperty
    public String suffix = "";
    @JsonProperty
    public String textInyection = "";
    @JsonProperty
    public List<T2bReplacement> replacements = new ArrayList<>();

    public File path() {
        return Strings.isEmpty(folder) ? null : new File(folder);
    }

    /**
     * The printer the template prints to, as its printer type names it.
     */
    public String printername() {
        switch (printerType) {
            case 0:
                return printerName;
            case 1:
                return printerUid;
            case 3:
                return printerPath;
            default:
                return printerPdf;
        }
    }

    /**
     * The ZPL commands that set the label width, length, media and orientation.
     */
    public String generateZplSetupCommand(int widthDots, int heightDots, boolean prefixAndSuffix, boolean zplInvert) {
        ZplLabel label = new ZplLabel();
        if (widthDots > 0) {
            label.setWidthDots(widthDots);
        }
        if (heightDots > 0) {
            label.setHeightDots(heightDots);
        }
        if (isGap && gap > 0) {
            label.setPaperType(ZplLabel.PaperType.NO_CONTINUOUS, Unit.MM.toDots(gap, printerDpi));
        } else {
            label.setPaperType(ZplLabel.PaperType.CONTINUOUS);
        }
        label.setOrientation(zplInvert ? ZplLabel.PrintOrientation.INVERT : ZplLabel.PrintOrientation.NORMAL);
        try {
            return label.toZplString(prefixAndSuffix);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Templates are ordered by name, ignoring case.
     */
    @Override
    public int compareTo(T2bTemplate o) {
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
