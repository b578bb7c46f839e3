package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;

/**
 * &lt;Cut mode="full|partial" feed="n"/&gt;: feeds n lines (0 by default), then cuts the paper.
 */
public class CutNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        int feed = attr("feed", 0);
        if (feed > 0) {
            esc.feed(feed);
        }
        esc.cut("partial".equalsIgnoreCase(attr("mode", "full")));
    }
}
