/*
 * Prints the content as one line. Alignment and styles are set first and the text ends with LF.
 * Then bold, underline, size and alignment return to their defaults, so the next node starts
 * plain.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.EscPosConst;

import java.io.IOException;

/**
 * &lt;Text align="left|center|right" bold="true" underline="true" width="1-8" height="1-8"&gt;:
 * prints one line with those styles, then sets them back.
 */
public class TextNode extends EscPosNode {

    @Override
    public void writeTo(EscPos esc) throws IOException {
        boolean bold = Boolean.parseBoolean(attr("bold", "false"));
        boolean underline = Boolean.parseBoolean(attr("underline", "false"));
        esc.setJustification(EscPosConst.Justification.of(attr("align", "left")));
        // A non-numeric or blank width or height falls back to 1.
        esc.setBold(bold).setUnderline(underline).setCharacterSize(attr("width", 1), attr("height", 1));
        esc.writeLF(content);
        esc.setBold(false).setUnderline(false).setCharacterSize(1, 1)
                .setJustification(EscPosConst.Justification.Left_Default);
    }
}
