package com.dalvitro.sdk.zpl.element;

/**
 * A ZPL command written as given.
 */
public class ZplCommand extends ZplElement {

    private final String command;

    public ZplCommand(String command) {
        this.command = command;
    }

    @Override
    public String generateZpl() {
        return command;
    }
}
