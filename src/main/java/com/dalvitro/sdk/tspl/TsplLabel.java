/*
 * Collects label settings and drawing elements through chained setters, then turns them into a
 * TSPL command stream. Every setting is a nullable wrapper, and toBytes writes a command only for
 * the settings that are set. The fixed order is CLS, size, speed, density, gap or black-line
 * sensing, ribbon, direction, reference, offset and codepage, then each element in insertion
 * order, and finally PRINT. Every line ends with CR LF. Header commands are encoded as UTF-8 while
 * elements supply their own bytes, and toTsplString decodes the result back to text.
 */
package com.dalvitro.sdk.tspl;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.tspl.elements.TsplCommand;
import com.dalvitro.sdk.tspl.elements.TsplElement;
import com.dalvitro.sdk.tspl.elements.TsplText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TsplLabel {

    /**
     * Each constant carries the complete command line, which toBytes writes unchanged.
     */
    public enum Ribbon {
        ON("SET RIBBON ON"),
        OFF("SET RIBBON OFF"),
        INSIDE("SET RIBBON INSIDE"),
        OUTSIDE("SET RIBBON OUTSIDE");

        public final String value;

        Ribbon(String value) {
            this.value = value;
        }
    }

    /**
     * n and m become the two arguments of DIRECTION n,m; for example DIRECTION_0_MIRROR yields
     * "DIRECTION 0,1".
     */
    public enum Direction {
        DIRECTION_0_NORMAL(0, 0),
        DIRECTION_1_90_DEGREES(1, 0),
        DIRECTION_0_MIRROR(0, 1),
        DIRECTION_1_MIRROR(1, 1);
        public final int n;
        public final int m;

        Direction(int n, int m) {
            this.n = n;
            this.m = m;
        }
    }

    // Size
    protected Float width;
    protected Float height;
    /**
     * Only Unit.MM changes the output: SIZE then carries an explicit mm suffix, while any other
     * unit writes bare numbers.
     */
    protected Unit sizeUnits;

    // Top level commands
    protected Integer speed;
    protected Integer density;
    /**
     * gapM and gapN become the first and second arguments of GAP or BLINE; that line is written
     * only when both of them and gapUnits are non-null.
     */
    protected Float gapM;
    protected Float gapN;
    protected Boolean useBlineSensor;
    protected Unit gapUnits;
    protected Ribbon ribbon;
    protected Direction direction;
    protected Integer referenceX;
    protected Integer referenceY;
    /**
     * Always written with an mm suffix, whatever sizeUnits or gapUnits say.
     */
    protected Float offset;
    protected String codepage;
    /**
     * Together with copiesPerSet this forms the PRINT line; while it is null no PRINT is written,
     * so the stream sets up the label without printing it.
     */
    protected Integer labelSetsCount;
    protected Integer copiesPerSet;
    /**
     * When true, toBytes writes a zero gap and ignores the gap fields.
     */
    protected Boolean continuous;

    /**
     * Elements are written in the order they were added, after every setup command and before
     * PRINT.
     */
    protected final List<TsplElement> elements = new ArrayList<>();

    public TsplLabel() {
    }

    public TsplLabel(float width, float height, Unit units) {
        this.width = width;
        this.height = height;
        this.sizeUnits = units;
    }

    public TsplLabel(float widthInches, float heightInches) {
        this(widthInches, heightInches, Unit.INCH);
    }

    public TsplLabel add(TsplElement element) {
        elements.add(element);
        return this;
    }

    public TsplLabel addTsplCommand(String command) {
        return add(new TsplCommand(command));
    }

    public TsplLabel addCommand(String command) {
        return add(new TsplCommand(command));
    }

    /**
     * Returns the backing list itself, so adding or removing through it changes what toBytes
     * writes.
     */
    public List<TsplElement> getElements() {
        return elements;
    }

    public Float getWidth() {
        return width;
    }

    public TsplLabel setWidth(Float width) {
        this.width = width;
        return this;
    }

    public Float getHeight() {
        return height;
    }

    public TsplLabel setHeight(Float height) {
        this.height = height;
        return this;
    }

    public Unit getSizeUnits() {
        return sizeUnits;
    }

    public TsplLabel setSizeUnits(Unit sizeUnits) {
        this.sizeUnits = sizeUnits;
        return this;
    }

    public TsplLabel setSize(float width, float height, Unit units) {
        this.width = width;
        this.height = height;
        this.sizeUnits = units;
        return this;
    }

    public Integer getSpeed() {
        return speed;
    }

    public TsplLabel setSpeed(Integer speed) {
        this.speed = speed;
        return this;
    }

    public Integer getDensity() {
        return density;
    }

    public TsplLabel setDensity(Integer density) {
        this.density = density;
        return this;
    }

    public Float getGapM() {
        return gapM;
    }

    public Float getGapN() {
        return gapN;
    }

    public Unit getGapUnits() {
        return gapUnits;
    }

    public Boolean getUseBlineSensor() {
        return useBlineSensor;
    }

    public TsplLabel setGap(float m, float n, Unit units) {
        return setGap(m, n, false, units);
    }

    /**
     * Clears continuous so that an earlier setContinuous no longer overrides these values.
     */
    public TsplLabel setGap(float m, float n, boolean useBlineSensor, Unit units) {
        this.gapM = m;
        this.gapN = n;
        this.useBlineSensor = useBlineSensor;
        this.gapUnits = units;
        this.continuous = false;
        return this;
    }

    /**
     * Also resets the gap fields to zero millimetres without the black-line sensor, so the getters
     * agree with the "GAP 0 mm, 0 mm" line.
     */
    public TsplLabel setContinuous() {
        this.continuous = true;
        this.gapM = 0f;
        this.gapN = 0f;
        this.gapUnits = Unit.MM;
        this.useBlineSensor = false;
        return this;
    }

    public Ribbon getRibbon() {
        return ribbon;
    }

    public TsplLabel setRibbon(Ribbon ribbon) {
        this.ribbon = ribbon;
        return this;
    }

    public Direction getDirection() {
        return direction;
    }

    public TsplLabel setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public Integer getReferenceX() {
        return referenceX;
    }

    public Integer getReferenceY() {
        return referenceY;
    }

    public TsplLabel setReference(Integer x, Integer y) {
        this.referenceX = x;
        this.referenceY = y;
        return this;
    }

    public Float getOffset() {
        return offset;
    }

    public TsplLabel setOffset(Float offset) {
        this.offset = offset;
        return this;
    }

    public String getCodepage() {
        return codepage;
    }

    public TsplLabel setCodepage(String codepage) {
        this.codepage = codepage;
        return this;
    }

    public Integer getLabelSetsCount() {
        return labelSetsCount;
    }

    public Integer getCopiesPerSet() {
        return copiesPerSet;
    }

    public TsplLabel setCopies(Integer labelSetsCount, Integer copiesPerSet) {
        this.labelSetsCount = labelSetsCount;
        this.copiesPerSet = copiesPerSet;
        return this;
    }

    /**
     * Sets only the first PRINT argument and leaves copiesPerSet null, so setCopies(2) writes
     * "PRINT 2".
     */
    public TsplLabel setCopies(Integer quantity) {
        return setCopies(quantity, null);
    }

    public Boolean getContinuous() {
        return continuous;
    }

    /**
     * Builds the whole byte stream first and writes it in one call; out is neither flushed nor
     * closed here.
     */
    public void writeTo(OutputStream out) throws Exception {
        final byte[] buffer = toBytes();
        out.write(buffer, 0, buffer.length);
    }

    private void writeCommand(ByteArrayOutputStream stream, String command) throws IOException {
        stream.write(command.getBytes(StandardCharsets.UTF_8));
        writeLineTerminator(stream);
    }

    private void writeLineTerminator(ByteArrayOutputStream stream) throws IOException {
        stream.write('\r');
        stream.write('\n');
    }

    public byte[] toBytes() throws Exception {
        final ByteArrayOutputStream tspl = new ByteArrayOutputStream();
        try {
            writeCommand(tspl, "CLS");
            if (width != null && height != null && sizeUnits != null) {
                // Float fields are printed through string concatenation, so 4f by 3f in inches
                // becomes "SIZE 4.0, 3.0" and 50 by 30 mm becomes "SIZE 50.0 mm, 30.0 mm".
                final String sizeCmd = sizeUnits == Unit.MM
                        ? "SIZE " + width + " mm, " + height + " mm"
                        : "SIZE " + width + ", " + height;
                writeCommand(tspl, sizeCmd);
            }
            if (speed != null) {
                writeCommand(tspl, "SPEED " + speed);
            }
            if (density != null) {
                writeCommand(tspl, "DENSITY " + density);
            }
            // Continuous mode takes precedence over any gap values; the Boolean is unboxed only
            // after the null check.
            if (continuous != null && continuous) {
                writeCommand(tspl, "GAP 0 mm, 0 mm");
            } else if (gapM != null && gapN != null && gapUnits != null) {
                // A null useBlineSensor counts as false and gives GAP.
                final String prefix = (useBlineSensor != null && useBlineSensor) ? "BLINE " : "GAP ";
                final String gapCmd = gapUnits == Unit.MM
                        ? prefix + gapM + " mm, " + gapN + " mm"
                        : prefix + gapM + ", " + gapN;
                writeCommand(tspl, gapCmd);
            }
            if (ribbon != null) {
                writeCommand(tspl, ribbon.value);
            }
            if (direction != null) {
                writeCommand(tspl, "DIRECTION " + direction.n + "," + direction.m);
            }
            if (referenceX != null && referenceY != null) {
                writeCommand(tspl, "REFERENCE " + referenceX + "," + referenceY);
            }
            if (offset != null) {
                writeCommand(tspl, "OFFSET " + offset + " mm");
            }
            if (codepage != null) {
                writeCommand(tspl, "CODEPAGE " + codepage);
            }
            for (TsplElement element : elements) {
                // Element bytes are written as returned, with no UTF-8 re-encoding, and only the
                // CR LF is appended.
                final byte[] elementCommand = element.getBytes();
                tspl.write(elementCommand);
                writeLineTerminator(tspl);
            }
            if (labelSetsCount != null) {
                if (copiesPerSet != null) {
                    writeCommand(tspl, "PRINT " + labelSetsCount + "," + copiesPerSet);
                } else {
                    writeCommand(tspl, "PRINT " + labelSetsCount);
                }
            }
            return tspl.toByteArray();
        } finally {
            tspl.close();
        }
    }

    /**
     * Header commands are UTF-8, so the UTF-8 overload shows them as written; another charset
     * decodes the same bytes differently wherever they are non-ASCII.
     */
    public String toTsplString(Charset charset) throws Exception {
        final byte[] tsplBytes = toBytes();
        return new String(tsplBytes, charset);
    }

    public String toTsplString() throws Exception {
        return toTsplString(StandardCharsets.UTF_8);
    }

    /**
     * Builds a 4 by 3 inch label with a 0.12 inch gap and one text element. The output starts with
     * CLS, SIZE 4.0, 3.0, SPEED 4, DENSITY 8, GAP 0.12, 0.0 and SET RIBBON OFF, followed by the
     * text element's line and PRINT 2.
     */
    public static void main(String[] args) throws Exception {
        final TsplLabel label = new TsplLabel(4f, 3f, Unit.INCH)
                .setSpeed(4)
                .setDensity(8)
                .setGap(0.12f, 0, Unit.INCH)
                .setRibbon(Ribbon.OFF)
                .add(new TsplText(40, 82, "$ 20.99 \u00f1ol")
                        .setFont("4", 1, 0).setRotation(TsplElement.Rotation._0)
                )
                .setCopies(2)
        ;
        System.out.println(label.toTsplString());
    }
}
