/*
 * Base of the EscPos block elements. The setters fill each node's text and attribute map, then
 * writeTo turns them into printer commands. Attributes are read through the attr helpers, which
 * apply defaults.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One element of an EscPos block: its text content and its attributes.
 */
public abstract class EscPosNode {

    protected String content = "";
    /**
     * setAttributes keeps the given map itself, not a copy.
     */
    protected Map<String, String> attributes = new HashMap<>();

    public EscPosNode setContent(String content) {
        this.content = content;
        return this;
    }

    public EscPosNode setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }

    protected String attr(String name, String defValue) {
        String value = attributes.get(name);
        // Values are trimmed; a missing or blank value gives the default.
        return value == null || value.trim().isEmpty() ? defValue : value.trim();
    }

    protected int attr(String name, int defValue) {
        try {
            // A blank value becomes "", which fails parsing just like non-numeric text, so both
            // fall back to defValue.
            return Integer.parseInt(attr(name, ""));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public abstract void writeTo(EscPos esc) throws IOException;
}
