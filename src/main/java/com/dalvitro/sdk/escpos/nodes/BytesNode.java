package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Bytes&gt;1B 40&lt;/Bytes&gt;: bytes written as hex pairs, separated by spaces or commas.
 */
public class BytesNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        for (String hex : content.split("[\\s,]+")) {
            if (!hex.isEmpty()) {
                esc.write(Integer.parseInt(hex.replaceFirst("^0[xX]", ""), 16));
            }
        }
    }
}
