/*
 * Draws a light grey rounded outline, with insets of half the corner radius on each side.
 */
package text2barcode.components.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A light grey line with rounded corners of the given radius.
 */
public class RoundedBorder extends AbstractBorder {

    private final int radius;

    public RoundedBorder(int radius) {
        this.radius = radius;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // A copy of the graphics is used so the antialiasing hint and colour do not carry over to
        // later painting; dispose releases it.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(210, 210, 210));
        // Subtracting 1 keeps the outline's right and bottom edges inside the component's bounds.
        g2.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Integer division: radius 10 gives 5 on each side and radius 7 gives 3.
        int pad = radius / 2;
        return new Insets(pad, pad, pad, pad);
    }
}
