/*
 * Prints a PDF417 symbol: sets column count, module width and row height, stores the content as
 * ISO-8859-1 bytes, then prints it. The steps run in that order: setup, store, print. Left
 * alignment is set back at the end; 0 columns is the default.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * &lt;PDF417 columns="0-30" width="2-8" height="2-8" align="..."&gt;data&lt;/PDF417&gt; (GS ( k,
 * cn 48).
 */
public class PDF417Node extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        esc.setJustification(EscPosConst.Justification.of(attr("align", "left")));
        esc.symbolFunction(48, 65, attr("columns", 0));
        esc.symbolFunction(48, 67, attr("width", 3));
        esc.symbolFunction(48, 68, attr("height", 3));
        esc.storeSymbolData(48, content.getBytes(StandardCharsets.ISO_8859_1));
        esc.printSymbol(48);
        esc.setJustification(EscPosConst.Justification.Left_Default);
    }
}
