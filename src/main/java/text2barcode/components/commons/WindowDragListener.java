/*
 * Drags a window by one of its components. The press records the point in component coordinates,
 * and each drag moves the window by how far the pointer has moved from that point.
 */
package text2barcode.components.commons;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves an undecorated window when one of its components is dragged.
 */
public class WindowDragListener extends MouseAdapter {

    private final Window window;
    /**
     * Null until the first press, so a drag before any press does nothing.
     */
    private Point start;

    public WindowDragListener(Window window) {
        this.window = window;
    }

    public void setup(Component component) {
        component.addMouseListener(this);
        // Both listeners are needed: presses come to the mouse listener and drags to the motion
        // listener.
        component.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        start = e.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (start != null) {
            Point p = window.getLocation();
            // Pressed at (10, 10) and dragged to (15, 12), the window moves 5 right and 2 down;
            // the component moves with it, so the pressed point stays under the pointer.
            window.setLocation(p.x + e.getX() - start.x, p.y + e.getY() - start.y);
        }
    }
}
