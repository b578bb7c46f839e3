package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds one TSPL BARCODE command. Position and content are fixed when the object is built. The
 * other fields have defaults (128M, height 36, centred text, no rotation, narrow 2, wide 4) and
 * are changed through chained setters.
 */
public class TsplBarCode extends TsplElement {

    /**
     * Each value is the bar-set name written in quotes in the command. The leading underscore lets
     * names that start with a digit be legal identifiers.
     */
    public enum Type {
        _128("128"),
        _128M("128M"),
        _EAN128("EAN128"),
        _EAN128M("EAN128M"),
        _25("25"),
        _25C("25C"),
        _25S("25S"),
        _25I("25I"),
        _39("39"),
        _39C("39C"),
        _39S("39S"),
        _EAN13("EAN13"),
        _EAN13_2("EAN13+2"),
        _EAN13_5("EAN13+5"),
        _EAN8("EAN8"),
        _EAN8_2("EAN8+2"),
        _EAN8_5("EAN8+5"),
        _CODA("CODA"),
        _POST("POST"),
        _UPCA("UPCA"),
        _UPCA_2("UPCA+2"),
        _UPCA_5("UPCA+5"),
        _UPCE("UPCE"),
        _UPCE_2("UPCE+2"),
        _UPCE_5("UPCE+5"),
        _CPOST("CPOST"),
        _MSI("MSI"),
        _MSIC("MSIC"),
        _PLESSEY("PLESSEY"),
        _ITF14("ITF14"),
        _EAN14("EAN14"),
        _11("11"),
        _TELEPEN("TELEPEN"),
        _TELEPENN("TELEPENN"),
        _PLANET("PLANET"),
        _CODE49("CODE49"),
        _DPI("DPI"),
        _DPL("DPL");

        public String value;

        Type(String value) {
            this.value = value;
        }
    }

    /**
     * The number 0 to 3 is written into the command, not the constant name.
     */
    public enum HumanReadable {
        OFF(0),
        LEFT(1),
        CENTER(2),
        RIGHT(3);

        public byte value;

        HumanReadable(int value) {
            this.value = (byte) value;
        }
    }

    protected final int x;
    protected final int y;
    protected final String content;
    protected Type type = Type._128M;
    protected int height = 36;
    protected HumanReadable humanReadable = HumanReadable.CENTER;
    protected Rotation rotation = Rotation._0;
    protected int narrow = 2;
    protected int wide = 4;

    /*
        CODE type: BAR-SET
        "128"   code 128 (subset A, B and C auto change, auto insert start code 'B')
        "128M"  code 128 set mode
        "EAN128"    128M in parentheses (automatic add sub-type)
        "25"    interleaved 2 of 5 (auto check digit)
        "25C"   interlaced 2 of 5 (with check digit)
        "39"    code 39 (auto add '*')
        "39C"   code 39 (auto add check digit and '*')
        "EAN13"     EAN 13
        "EAN13+2"   2 digits of EAN 13 add-on code
        "EAN13+5"   Add-on EAN 13 bits
        "EAN8"      8 digit EAN
        "EAN8+2"    2 digits of EAN 8 add-on code
        "EAN8+5"    Add-on EAN 5 bits
        "CODA"      CODA bar (NW-7) (automatic check digit, automatic begin and end character "A").
        "POST"      postal code (POSTNET)
        "UPCA"      UPC A
        "UPCA+2"    2 digits of UPC A add-on code
        "UPCA+5"    Add-on UPC A 5 bits
        "UPCE"      UPC E
        "UPCE+2"    2 digits of UPC E add-on code
        "UPCE+5"    Add-on UPC E 5 bits
        "CPOST"
        "MSI"       MSI bar
        "MSIC"      Add a 1-digit code to MSI bars
        "PLESSEY"   plessey bar
        "ITF14"     ITF 14
        "EAN14"     EAN 14
        "11"        11 bar
        "TELEPEN"
        "TELEPENN"
        "PLANET"    postal bar PLANET code
        "CODE49"    code 49
        "DPI"       Deutsche Post identifier code (Deutsche Post identcode)
        "DPL"       Deutsche Post Mission Code (Deutsche Post leitcode)
     */

    public TsplBarCode(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    public Type getType() {
        return type;
    }

    public TsplBarCode setType(Type type) {
        this.type = type;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public TsplBarCode setHeight(int height) {
        this.height = height;
        return this;
    }

    public HumanReadable getHumanReadable() {
        return humanReadable;
    }

    public TsplBarCode setHumanReadable(HumanReadable humanReadable) {
        this.humanReadable = humanReadable;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public TsplBarCode setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public int getNarrow() {
        return narrow;
    }

    public TsplBarCode setNarrow(int narrow) {
        this.narrow = narrow;
        return this;
    }

    public int getWide() {
        return wide;
    }

    public TsplBarCode setWide(int wide) {
        this.wide = wide;
        return this;
    }

    @Override
    public byte[] getBytes() throws IOException {
        // The field order is fixed: x, y, type, height, readable, rotation, narrow, wide, content.
        // Only type and content are quoted. Content goes through escape so that an embedded double
        // quote cannot close the string early. A null content fails here, not in the constructor.
        StringBuilder command = new StringBuilder()
                .append("BARCODE ").append(x)
                .append(",").append(y)
                .append(" ,\"").append(type.value).append("\"")
                .append(" ,").append(height)
                .append(" ,").append(humanReadable.value)
                .append(" ,").append(rotation.value)
                .append(" ,").append(narrow)
                .append(" ,").append(wide)
                .append(" ,\"").append(escape(content)).append("\"");
        // No line terminator is appended, so the bytes end at the closing quote.
        return command.toString().getBytes(StandardCharsets.UTF_8);
    }
}
