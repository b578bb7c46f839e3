/*
 * Prints a QR code through GS ( k with cn 49: selects the model, then sets module size and error
 * correction level. It stores the content as UTF-8 bytes, prints it and sets left alignment back.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * &lt;QrCode size="1-16" ec="L|M|Q|H" align="..."&gt;data&lt;/QrCode&gt; (GS ( k, cn 49).
 */
public class QrCodeNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        // Only the first letter counts: "Q" gives index 2 and level byte 50. A letter outside LMQH
        // gives -1, which is clamped to 0 (L). A blank ec falls back to M, so charAt(0) always has
        // a character.
        int ec = "LMQH".indexOf(attr("ec", "M").toUpperCase().charAt(0));
        esc.setJustification(EscPosConst.Justification.of(attr("align", "left")));
        // This command has four parameter bytes (cn, fn, 50, 0), one more than symbolFunction
        // writes, so it is built by hand.
        esc.write(EscPosConst.GS, '(', 'k', 4, 0, 49, 65, 50, 0);
        esc.symbolFunction(49, 67, attr("size", 6));
        esc.symbolFunction(49, 69, 48 + Math.max(ec, 0));
        esc.storeSymbolData(49, content.getBytes(StandardCharsets.UTF_8));
        esc.printSymbol(49);
        esc.setJustification(EscPosConst.Justification.Left_Default);
    }
}
