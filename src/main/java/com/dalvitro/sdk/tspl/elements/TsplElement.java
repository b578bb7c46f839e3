/*
 * Base for label elements: each subclass renders itself through getBytes, sharing the Rotation
 * degree values and quote escaping.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.IOException;

public abstract class TsplElement {

    public enum Rotation {
        _0(0),
        _90(90),
        _180(180),
        _270(270);

        public int value;

        Rotation(int value) {
            this.value = value;
        }
    }

    /**
     * Turns every double quote into \["] so a value cannot close its quoted field early; a null
     * string throws.
     */
    public static String escape(String str) {
        return str.replace("\"", "\\[\"]");
    }

    public abstract byte[] getBytes() throws IOException;
}
