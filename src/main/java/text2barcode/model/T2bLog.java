/*
 * Represents log entries and passes them on: add() prints an entry to standard output, then hands
 * it to every listener registered on one hub shared by the class. Each entry records the time it
 * was created, and toString shows it as [HH:mm:ss] message. appendToPane is a separate helper that
 * writes one line of text in a given colour at the end of a styled text pane and scrolls to it.
 */
package text2barcode.model;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import text2barcode.events.Events;

/**
 * One line of the service log shown in the template list.
 */
public class T2bLog {

    /**
     * Each type carries the colour its entries are drawn in, which getColor returns.
     */
    public enum Type {
        INFO(Color.DARK_GRAY), SUCCESS(new Color(0, 128, 0)), ERROR(Color.RED);

        final Color color;

        Type(Color color) {
            this.color = color;
        }
    }

    /**
     * One hub for the whole class, so a listener added once gets every entry passed to add().
     */
    private static final Events.Hub<T2bLog> HUB = new Events.Hub<>();

    public final String message;
    public final Type type;
    public final Date date = new Date();

    public T2bLog(String message, Type type) {
        this.message = message;
        this.type = type;
    }

    public Color getColor() {
        return type.color;
    }

    public static void addListener(Events.Listener<T2bLog> listener) {
        HUB.register(listener);
    }

    public static void add(T2bLog log) {
        System.out.println(log);
        HUB.notify(log);
    }

    public static void appendToPane(JTextPane pane, String text, Color color) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setForeground(attrs, color);
        StyledDocument doc = pane.getStyledDocument();
        try {
            doc.insertString(doc.getLength(), text + "\n", attrs);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // Moving the caret to the end scrolls the pane to the newest line.
        pane.setCaretPosition(doc.getLength());
    }

    @Override
    public String toString() {
        // Only the time of day is shown, so entries from different days look alike.
        return "[" + new SimpleDateFormat("HH:mm:ss").format(date) + "] " + message;
    }
}
