/*
 * Colors a group of components as a navigation bar: one item is the selected one, the rest use the
 * plain color, and hovering swaps in a hover shade and a hand cursor. The menu registers itself as
 * the mouse listener of each item. Pressing an item makes it the selected one and recolors all
 * items, while entering or leaving an item recolors only that item. Builder collects the colors
 * and items and fills in defaults in build before constructing the menu.
 */
package text2barcode.components.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class NavbarMenu implements MouseListener {

    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

    final Color foreground;
    final Color selectedForeground;
    final Color hoverForeground;
    final Color hoverSelectedForeground;
    final Component[] items;
    /**
     * Null until the first press or setSelectedItem call; it is compared by identity with event
     * sources.
     */
    Component selectedItem;

    /**
     * Defaults are applied only in Builder.build, so a builder passed here directly keeps whatever
     * values it holds.
     */
    public NavbarMenu(Builder builder) {
        foreground = builder.foreground;
        selectedForeground = builder.selectedForeground;
        hoverForeground = builder.hoverForeground;
        hoverSelectedForeground = builder.hoverSelectedForeground;
        // Holds the builder's array itself, the same array that was passed to items.
        items = builder.items;
        initComponents();
    }

    private void initComponents() {
        for (Component item : items) {
            item.addMouseListener(this);
        }
    }

    /**
     * Every item is reset to the plain color first and then the selected one is painted, so a
     * previously selected item loses its highlight.
     */
    public void updateComponents() {
        for (int i = 0; i < items.length; i++) {
            Component it = items[i];
            it.setForeground(foreground);
        }
        if (selectedItem != null) {
            selectedItem.setForeground(selectedForeground);
        }
    }

    public void setSelectedItem(Component selectedItem) {
        this.selectedItem = selectedItem;
        updateComponents();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The press has already recolored the items; repeating it here leaves the clicked item in
        // the selected color, not the hover shade, while the pointer is still over it.
        updateComponents();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The source is always a Component because this listener is added only to the items.
        setSelectedItem((Component) e.getSource());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        Component component = (Component) e.getSource();
        component.setCursor(HAND_CURSOR);
        // Identity comparison; the selected item gets the hover shade of the selected color
        // instead of the plain hover shade.
        if (component != selectedItem) {
            component.setForeground(hoverForeground);
        } else {
            component.setForeground(hoverSelectedForeground);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        Component component = (Component) e.getSource();
        component.setCursor(DEFAULT_CURSOR);
        if (component != selectedItem) {
            component.setForeground(foreground);
        } else {
            component.setForeground(selectedForeground);
        }
    }

    public static class Builder {

        Color foreground;
        Color selectedForeground;
        Color hoverForeground;
        Color hoverSelectedForeground;
        Component[] items;

        public Builder foreground(Color color) {
            this.foreground = color;
            return this;
        }

        public Builder selectedForeground(Color color) {
            this.selectedForeground = color;
            return this;
        }
        
        public Builder hoverForeground(Color color) {
            this.hoverForeground = color;
            return this;
        }

        public Builder hoverSelectedForeground(Color hoverSelectedForeground) {
            this.hoverSelectedForeground = hoverSelectedForeground;
            return this;
        }

        public Builder items(Component...array) {
            this.items = array;
            return this;
        }
        
        public NavbarMenu build(){
            if (foreground == null) {
                foreground = Color.BLACK;
            }

            if (selectedForeground == null) {
                selectedForeground = Color.BLUE;
            }
            
            if (hoverForeground == null) {
                // The default hover shade is derived from the plain color; for the default black,
                // brightness 0 times 1.5 stays 0, so the hover color is black as well.
                hoverForeground = increaseBrightness(foreground, 1.5f);
            }

            if (hoverSelectedForeground == null) {
                // For the default blue the brightness is already 1.0 and is capped at 1.0, so the
                // hover shade equals blue.
                hoverSelectedForeground = increaseBrightness(selectedForeground, 1.5f);
            }

            if (items == null) {
                // An empty array lets initComponents and updateComponents run with no items.
                items = new Component[0];
            }
            
            return new NavbarMenu(this);
        }
        
        /**
         * Scales only the HSB brightness and keeps hue and saturation: a color at brightness 0.4
         * with factor 1.5 becomes 0.6, and any result above 1.0 is capped there. The result is
         * always opaque, whatever the alpha of the input.
         */
        public static Color increaseBrightness(Color color, float factor) {
            float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
            hsb[2] = Math.min(1.0f, hsb[2] * factor);
            int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            return new Color(rgb);
        }
    }

}
