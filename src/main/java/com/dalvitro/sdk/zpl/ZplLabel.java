/*
 * Holds the settings and drawing elements of one ZPL label and renders them as ZPL text. Setters
 * return this so calls can be chained, and each setting stays null until it is set; a null setting
 * writes no command. Sizes and gaps given in a Unit are converted to dots with the dpi fixed at
 * construction, 203 by default. toZplString builds the text in a fixed order: an optional ^XA,
 * setup commands, elements in insertion order, an optional ^PQ for copies and an optional ^XZ.
 * Each line ends in CRLF, and writeTo and toBytes both output that text.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.zpl.element.ZplCommand;
import com.dalvitro.sdk.zpl.element.ZplElement;
import com.dalvitro.sdk.zpl.element.ZplRectangle;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Modelo de datos de una etiqueta ZPL genérica.
 */
public class ZplLabel {

    /**
     * value is the letter written after ^PO.
     */
    public static enum PrintOrientation {
        NORMAL("N"),
        INVERT("I");

        public final String value;

        private PrintOrientation(String value) {
            this.value = value;
        }
    }

    /**
     * value is the letter written after ^MN, followed by ",gap" when paperTypeGap is set.
     */
    public static enum PaperType {
        CONTINUOUS("N"),
        NO_CONTINUOUS("Y"),
        WEB_SENSING("W"),
        MARK_SENSING("M");

        public final String value;

        private PaperType(String value) {
            this.value = value;
        }
    }

    /**
     * Fixed for the label's lifetime; every Unit-based setter converts with it at the moment it is
     * called.
     */
    protected final int dpi;

    protected Integer widthDots;
    protected Integer heightDots;
    protected PrintOrientation orientation;
    protected PaperType paperType;
    protected Integer paperTypeGap;
    protected Integer labelHomeX;
    protected Integer labelHomeY;
    /**
     * Written as ^LT; labeShift below is written as ^LS.
     */
    protected Integer labeTop;
    protected Integer labeShift;
    /**
     * Written after ^PM as Y for true and N for false.
     */
    protected Boolean printImageOfLabel;
    protected Integer mediaDarkness;
    protected Integer printSpeed;
    /**
     * Written as ^PQ followed by the count and the fixed suffix ",0,1,Y".
     */
    protected Integer copys;

    /**
     * getElements returns this live list, so anything added or removed through it changes the
     * output.
     */
    protected final List<ZplElement> elements;

    public ZplLabel(int dpi) {
        this.elements = new ArrayList<>();

        this.dpi = dpi;
    }

    public ZplLabel() {
        this(203);
    }

    public ZplLabel add(ZplElement element) {
        this.elements.add(element);
        return this;
    }

    public ZplLabel addRawCommand(String command) {
        return this.add(new ZplCommand(command));
    }

    /**
     * Reads the current width and height, so call this after setting the size; if either one is
     * still null, nothing is added. A later size change does not update a border that was already
     * added.
     */
    public ZplLabel addBorderOnLabel() {
        if (widthDots == null || heightDots == null) {
            return this;
        }
        return this.add(new ZplRectangle(0, 0, widthDots, heightDots, 1));
    }

    public List<ZplElement> getElements() {
        return this.elements;
    }

    public int getDpi() {
        return dpi;
    }

    public Integer getWidthDots() {
        return widthDots;
    }

    public ZplLabel setWidthDots(Integer widthDots) {
        this.widthDots = widthDots;
        return this;
    }

    public ZplLabel setWidth(float width, Unit unit) {
        // The stored value is in dots, so getWidthDots returns the converted number and not the
        // original width.
        this.widthDots = unit.toDots(width, dpi);
        return this;
    }

    public Integer getHeightDots() {
        return heightDots;
    }

    public ZplLabel setHeightDots(Integer heightDots) {
        this.heightDots = heightDots;
        return this;
    }

    public ZplLabel setHeight(float height, Unit unit) {
        this.heightDots = unit.toDots(height, dpi);
        return this;
    }

    /**
     * Both dimensions are converted with the same unit and this label's dpi.
     */
    public ZplLabel setSize(float width, float height, Unit unit) {
        this.setWidth(width, unit);
        this.setHeight(height, unit);
        return this;
    }

    public ZplLabel setSizeDots(Integer widthDots, Integer heightDots) {
        this.setWidthDots(widthDots);
        this.setHeightDots(heightDots);
        return this;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public Integer getPaperTypeGap() {
        return paperTypeGap;
    }

    public ZplLabel setPaperType(PaperType paperType) {
        this.paperType = paperType;
        return this;
    }

    public ZplLabel setPaperType(PaperType paperType, Integer gapDots) {
        this.paperType = paperType;
        this.paperTypeGap = gapDots;
        return this;
    }

    /**
     * The gap is converted to dots before it is stored, so getPaperTypeGap always reports dots.
     */
    public ZplLabel setPaperType(PaperType paperType, float gap, Unit unit) {
        return this.setPaperType(paperType, unit.toDots(gap, this.dpi));
    }

    public PrintOrientation getOrientation() {
        return orientation;
    }

    public ZplLabel setOrientation(PrintOrientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public Boolean getPrintImageOfLabel() {
        return printImageOfLabel;
    }

    public ZplLabel setPrintImageOfLabel(Boolean b) {
        this.printImageOfLabel = b;
        return this;
    }

    public Integer getLabelHomeX() {
        return labelHomeX;
    }

    public Integer getLabelHomeY() {
        return labelHomeY;
    }

    /**
     * toZplString writes Y only when X is set, so a Y given with a null X has no effect.
     */
    public ZplLabel setLabelHome(Integer x, Integer y) {
        this.labelHomeX = x;
        this.labelHomeY = y;
        return this;
    }

    public Integer getLabeTop() {
        return labeTop;
    }

    public ZplLabel setLabeTop(Integer x) {
        this.labeTop = x;
        return this;
    }

    public Integer getLabeShift() {
        return labeShift;
    }

    public ZplLabel setLabeShift(Integer x) {
        this.labeShift = x;
        return this;
    }

    public Integer getMediaDarkness() {
        return mediaDarkness;
    }

    public ZplLabel setMediaDarkness(Integer mediaDarkness) {
        this.mediaDarkness = mediaDarkness;
        return this;
    }

    public Integer getPrintSpeed() {
        return printSpeed;
    }

    public ZplLabel setPrintSpeed(Integer printSpeed) {
        this.printSpeed = printSpeed;
        return this;
    }

    public Integer getCopys() {
        return copys;
    }

    public ZplLabel setCopys(Integer copys) {
        this.copys = copys;
        return this;
    }

    /**
     * OutputStream.write(int) keeps only the low eight bits of each char, unlike toBytes, which
     * encodes the text with a charset.
     */
    public void writeTo(OutputStream out, boolean prefixAndSuffix) throws Exception {
        String zpl = toZplString(prefixAndSuffix);
        for (int i = 0; i < zpl.length(); i++) {
            out.write(zpl.charAt(i));
        }
    }

    public void writeTo(OutputStream out) throws Exception {
        this.writeTo(out, true);
    }

    public byte[] toBytes(boolean prefixAndSuffix) throws Exception {
        // Encodes with the platform default charset; the charsetName overloads choose the charset
        // explicitly.
        return toZplString(prefixAndSuffix).getBytes();
    }

    public byte[] toBytes() throws Exception {
        return toZplString(true).getBytes();
    }

    public byte[] toBytes(String charsetName, boolean prefixAndSuffix) throws Exception {
        return toZplString(prefixAndSuffix).getBytes(charsetName);
    }

    public byte[] toBytes(String charsetName) throws Exception {
        return this.toBytes(charsetName, true);
    }

    /**
     * Each optional setting is written only when it is non-null. The order of commands is fixed
     * and does not depend on the order in which the setters were called.
     */
    public String toZplString(boolean prefixAndSuffix) throws Exception {
        StringBuilder zpl = new StringBuilder();
        if (prefixAndSuffix) {
            zpl.append("^XA").append("\r\n");
        }
        if (paperType != null) {
            zpl.append("^MN").append(paperType.value);
            // For example, NO_CONTINUOUS with a gap of 24 gives "^MNY,24".
            if (paperTypeGap != null) {
                zpl.append(",").append(paperTypeGap);
            }
            zpl.append("\r\n");
        }
        if (labelHomeX != null) {
            zpl.append("^LH").append(labelHomeX);
            // Y is nested inside the X check, so it is written only when X is also set.
            if (labelHomeY != null) {
                zpl.append(",").append(labelHomeY);
            }
            zpl.append("\r\n");
        }
        if (labeTop != null) {
            zpl.append("^LT").append(labeTop).append("\r\n");
        }
        if (labeShift != null) {
            zpl.append("^LS").append(labeShift).append("\r\n");
        }
        if (widthDots != null) {
            zpl.append("^PW").append(widthDots).append("\r\n");
        }
        if (heightDots != null) {
            zpl.append("^LL").append(heightDots).append("\r\n");
        }
        if (orientation != null) {
            zpl.append("^PO").append(orientation.value).append("\r\n");
        }
        if (printImageOfLabel != null) {
            zpl.append("^PM").append(printImageOfLabel ? "Y" : "N").append("\r\n");
        }
        if (mediaDarkness != null) {
            zpl.append("^MD").append(mediaDarkness).append("\r\n");
        }
        if (printSpeed != null) {
            zpl.append("^PR").append(printSpeed).append("\r\n");
        }
        // Each element's generateZpl output is written on its own line, after all setup commands
        // and before the copies command.
        for (ZplElement element : this.elements) {
            zpl.append(element.generateZpl()).append("\r\n");
        }
        if (copys != null) {
            // For example, copys 3 gives "^PQ3,0,1,Y".
            zpl.append("^PQ").append(copys).append(",0,1,Y").append("\r\n");
        }
        if (prefixAndSuffix) {
            zpl.append("^XZ").append("\r\n");
        }
        return zpl.toString();
    }

    public String toZplString() throws Exception {
        return this.toZplString(true);
    }

}
