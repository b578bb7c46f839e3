package text2barcode.components.commons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * Paints a grey hint in an empty text field; the hint is not the field's text.
 */
public class HintTextFieldUI extends BasicTextFieldUI {

    private final String hint;

    public HintTextFieldUI(String hint) {
        this.hint = hint;
    }

    @Override
    protected void paintSafely(Graphics g) {
        super.paintSafely(g);
        JTextComponent c = getComponent();
        if (c.getText().isEmpty()) {
            Insets insets = c.getInsets();
            g.setColor(Color.GRAY);
            g.drawString(hint, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
