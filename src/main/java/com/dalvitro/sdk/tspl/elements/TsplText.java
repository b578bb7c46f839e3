/*
 * Builds one TEXT command line from a position, a font name, a rotation, x and y multipliers and
 * the text. Both constructors set the same fields, and setFont changes the font and both
 * multipliers together. The bytes are produced in UTF-8 each time getBytes is called.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplText extends TsplElement {

    protected final int x;
    protected final int y;
    protected final String content;
    protected Rotation rotation = Rotation._0;
    /**
     * Used when the three-argument constructor is called; the multipliers default to 1.
     */
    protected String font = "D.FNT";
    protected int xMultiplication = 1;
    protected int yMultiplication = 1;

    public TsplText(int x, int y, String content) {
        this.x = x;
        this.y = y;
        this.content = content;
    }

    /**
     * Calls the short constructor first, then overwrites each default with the given value.
     */
    public TsplText(int x, int y, String font, Rotation rotation, int xMultiplication, int yMultiplication, String content) {
        this(x, y, content);
        this.font = font;
        this.rotation = rotation;
        this.xMultiplication = xMultiplication;
        this.yMultiplication = yMultiplication;
    }

    public String getFont() {
        return font;
    }

    /**
     * Font and both multipliers change in one call; there is no setter for a single multiplier.
     */
    public TsplText setFont(String font, int xMultiplication, int yMultiplication) {
        this.font = font;
        this.xMultiplication = xMultiplication;
        this.yMultiplication = yMultiplication;
        return this;
    }

    public int getxMultiplication() {
        return xMultiplication;
    }

    public int getyMultiplication() {
        return yMultiplication;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public TsplText setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    @Override
    public byte[] getBytes() throws IOException {
        // With the defaults, new TsplText(5, 8, "Hi") renders as TEXT 5, 8, "D.FNT", 0, 1, 1,
        // "Hi". Both the font and the content are escaped and quoted.
        StringBuilder command = new StringBuilder()
                .append("TEXT ").append(x)
                .append(", ").append(y)
                .append(", ").append("\"").append(escape(font)).append("\"")
                .append(", ").append(rotation.value)
                .append(", ").append(xMultiplication)
                .append(", ").append(yMultiplication)
                .append(", ").append("\"").append(escape(content)).append("\"");
        return command.toString().getBytes(StandardCharsets.UTF_8);
    }
}
