/*
 * Prints a one-dimensional barcode with GS k in its length-prefixed form. The type picks the
 * symbology byte. The HRI position, height and module width are set before the data, and the
 * alignment goes back to left at the end.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;

import java.io.IOException;

/**
 * &lt;BarCode type="CODE128|CODE39|EAN13|EAN8|UPCA|ITF" height="dots" width="2-6"
 * hri="none|above|below|both" align="..."&gt;data&lt;/BarCode&gt; (GS k).
 */
public class BarCodeNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        String type = attr("type", "CODE128").toUpperCase();
        int m;
        String data = content;
        switch (type) {
            case "UPCA": m = 65; break;
            case "EAN13": m = 67; break;
            case "EAN8": m = 68; break;
            case "CODE39": m = 69; break;
            case "ITF": m = 70; break;
            // Any unknown type falls here and prints as CODE128, which needs a code set prefix;
            // data not starting with "{" gets "{B" in front.
            default:
                m = 73;
                data = data.startsWith("{") ? data : "{B" + data;
        }
        String hri = attr("hri", "below").toLowerCase();
        // Any value other than none, above or both, including a misspelling, means below (2).
        int hriPosition = "none".equals(hri) ? 0 : "above".equals(hri) ? 1 : "both".equals(hri) ? 3 : 2;
        esc.setJustification(EscPosConst.Justification.of(attr("align", "left")));
        esc.write(EscPosConst.GS, 'H', hriPosition);
        esc.write(EscPosConst.GS, 'h', attr("height", 80));
        esc.write(EscPosConst.GS, 'w', attr("width", 2));
        // The length is counted in chars, which matches the byte count because EscPos writes text
        // one byte per char.
        esc.write(EscPosConst.GS, 'k', m, data.length());
        esc.write(data);
        esc.setJustification(EscPosConst.Justification.Left_Default);
    }
}
