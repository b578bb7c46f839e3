/*
 * Sends the printer reset command ESC @ through EscPos.init, using no attributes or content.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Init/&gt;: resets the printer.
 */
public class InitNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        esc.init();
    }
}
