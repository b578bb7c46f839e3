package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Feed lines="n"/&gt;: feeds n lines, 1 by default.
 */
public class FeedNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        esc.feed(attr("lines", 1));
    }
}
