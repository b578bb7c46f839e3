/*
 * Builds ESC/POS byte sequences and writes them straight to the wrapped stream. Every command
 * returns this, so calls can be chained. Text, single bytes and int varargs all end in the
 * stream's write. Two-dimensional symbols take three steps in this order: options through
 * symbolFunction, then data through storeSymbolData, then printSymbol.
 */
package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.image.BitImageWrapper;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static com.dalvitro.sdk.escpos.EscPosConst.ESC;
import static com.dalvitro.sdk.escpos.EscPosConst.GS;
import static com.dalvitro.sdk.escpos.EscPosConst.LF;

/**
 * Writes ESC/POS commands to a stream.
 */
public class EscPos {

    /**
     * This class never flushes or closes the stream; the caller owns it and its lifetime.
     */
    private final OutputStream out;

    public EscPos(OutputStream out) {
        this.out = out;
    }

    public EscPos write(int b) throws IOException {
        out.write(b);
        return this;
    }

    public EscPos write(byte[] bytes) throws IOException {
        out.write(bytes);
        return this;
    }

    /**
     * Each value goes through OutputStream.write(int), which keeps only the low eight bits, so
     * callers pass values already in 0 to 255.
     */
    public EscPos write(int... bytes) throws IOException {
        for (int b : bytes) {
            out.write(b);
        }
        return this;
    }

    /**
     * Text is sent one byte a char (ISO-8859-1).
     */
    public EscPos write(String text) throws IOException {
        // The encoder replaces characters outside ISO-8859-1 with '?', so the byte count always
        // equals the char count.
        return write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public EscPos writeLF(String text) throws IOException {
        return write(text).write(LF);
    }

    public EscPos init() throws IOException {
        return write(ESC, '@');
    }

    public EscPos setJustification(EscPosConst.Justification justification) throws IOException {
        return write(ESC, 'a', justification.value);
    }

    public EscPos setBold(boolean bold) throws IOException {
        return write(ESC, 'E', bold ? 1 : 0);
    }

    public EscPos setUnderline(boolean underline) throws IOException {
        return write(ESC, '-', underline ? 1 : 0);
    }

    /**
     * Width and height multipliers, 1 to 8.
     */
    public EscPos setCharacterSize(int width, int height) throws IOException {
        // The multipliers are sent less one, width in the high nibble and height in the low: width
        // 2 and height 3 give (1 << 4) | 2 = 0x12.
        return write(GS, '!', ((width - 1) << 4) | (height - 1));
    }

    public EscPos feed(int lines) throws IOException {
        return write(ESC, 'd', lines);
    }

    public EscPos cut(boolean partial) throws IOException {
        return write(GS, 'V', partial ? 1 : 0);
    }

    public EscPos write(PixelImage image, BitImageWrapper wrapper) throws IOException {
        return write(wrapper.getBytes(image));
    }

    /**
     * Stores a 2D symbol (GS ( k) for function cn: 49 QR code, 48 PDF417.
     */
    public EscPos storeSymbolData(int cn, byte[] data) throws IOException {
        // The two-byte length counts cn, the byte 80 and the 48 as well as the data: 100 data
        // bytes give 103, sent as pL 103, pH 0.
        int length = data.length + 3;
        write(GS, '(', 'k', length & 0xFF, (length >> 8) & 0xFF, cn, 80, 48);
        return write(data);
    }

    public EscPos symbolFunction(int cn, int fn, int value) throws IOException {
        // The fixed length 3, 0 covers the three bytes cn, fn and value.
        return write(GS, '(', 'k', 3, 0, cn, fn, value);
    }

    public EscPos printSymbol(int cn) throws IOException {
        return write(GS, '(', 'k', 3, 0, cn, 81, 48);
    }
}
