/*
 * Wraps a raw command string as an element whose bytes are exactly that string in UTF-8, with
 * nothing escaped or appended.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplCommand extends TsplElement {
    public final String command;

    public TsplCommand(String command) {
        this.command = command;
    }

    @Override
    public byte[] getBytes() throws IOException {
        return command.getBytes(StandardCharsets.UTF_8);
    }
}
