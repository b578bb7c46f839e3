/*
 * Writes one rectangle as a ZPL field: ^FO sets the origin, ^GB draws the box and ^FS closes the
 * field.
 */
package com.dalvitro.sdk.zpl.element;

/**
 * A box (^GB) at x,y in dots.
 */
public class ZplRectangle extends ZplElement {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int thickness;

    public ZplRectangle(int x, int y, int width, int height, int thickness) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.thickness = thickness;
    }

    @Override
    public String generateZpl() {
        // For example, (10, 20, 100, 50, 3) gives "^FO10,20^GB100,50,3^FS".
        return "^FO" + x + "," + y + "^GB" + width + "," + height + "," + thickness + "^FS";
    }
}
