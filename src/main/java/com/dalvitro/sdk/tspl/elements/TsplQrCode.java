/*
 * Builds one QRCODE command line from a position, the content and six options. The setters each
 * return this so calls can be chained, and they check nothing. The text is assembled only when
 * getBytes runs, so the latest setter values are the ones used.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplQrCode extends TsplElement {

    /**
     * Each value holds the letter written into the command; the field default below is M.
     */
    public enum QRErrorCorrectionLevel {
        H("H"),
        Q("Q"),
        M("M"),
        L("L");

        public final String value;

        QRErrorCorrectionLevel(String value) {
            this.value = value;
        }
    }

    /**
     * AUTO writes A and MANUAL writes M into the mode slot.
     */
    public enum QRMode {
        AUTO("A"),
        MANUAL("M");

        public final String value;

        QRMode(String value) {
            this.value = value;
        }
    }

    /**
     * Written as M1 or M2; the field default is M2.
     */
    public enum QRCodeModel {
        _1("M1"),
        _2("M2");

        public String value;

        QRCodeModel(String value) {
            this.value = value;
        }
    }

    /**
     * Mask S0 to S8, written as given; the default is S7.
     */
    public enum QRCodeMask {
        S0("S0"),
        S1("S1"),
        S2("S2"),
        S3("S3"),
        S4("S4"),
        S5("S5"),
        S6("S6"),
        S7("S7"),
        S8("S8");

        public String value;

        QRCodeMask(String value) {
            this.value = value;
        }
    }

    protected final int x;
    protected final int y;
    protected final String content;
    /**
     * These defaults apply until a setter replaces them; setting any enum to null makes getBytes
     * throw NullPointerException when it reads .value.
     */
    protected QRErrorCorrectionLevel errorCorrectionLevel = QRErrorCorrectionLevel.M;
    protected int cellWidth = 4;
    protected QRMode mode = QRMode.AUTO;
    protected Rotation rotation = Rotation._0;
    protected QRCodeModel model = QRCodeModel._2;
    protected QRCodeMask mask = QRCodeMask.S7;

    public TsplQrCode(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    public QRErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public TsplQrCode setErrorCorrectionLevel(QRErrorCorrectionLevel errorCorrectionLevel) {
        this.errorCorrectionLevel = errorCorrectionLevel;
        return this;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public TsplQrCode setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
        return this;
    }

    public QRMode getMode() {
        return mode;
    }

    public TsplQrCode setMode(QRMode mode) {
        this.mode = mode;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public TsplQrCode setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public QRCodeModel getModel() {
        return model;
    }

    public TsplQrCode setModel(QRCodeModel model) {
        this.model = model;
        return this;
    }

    public QRCodeMask getMask() {
        return mask;
    }

    public TsplQrCode setMask(QRCodeMask mask) {
        this.mask = mask;
        return this;
    }

    @Override
    public byte[] getBytes() throws IOException {
        // Fields go out in a fixed order separated by ", ". With the defaults, new TsplQrCode(10,
        // 20, "A\"B") gives QRCODE 10, 20, M, 4, A, 0, M2, S7, "A\["]B". Only the content is
        // escaped and quoted.
        StringBuilder command = new StringBuilder()
                .append("QRCODE ").append(x)
                .append(", ").append(y)
                .append(", ").append(errorCorrectionLevel.value)
                .append(", ").append(cellWidth)
                .append(", ").append(mode.value)
                .append(", ").append(rotation.value)
                .append(", ").append(model.value)
                .append(", ").append(mask.value)
                .append(", \"").append(escape(content)).append("\"");
        return command.toString().getBytes(StandardCharsets.UTF_8);
    }
}
