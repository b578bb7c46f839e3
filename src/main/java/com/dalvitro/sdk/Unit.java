package com.dalvitro.sdk;

/**
 * Length units of label sizes; every value is turned into printer dots with the printer's dpi.
 */
public enum Unit {
    MM(25.4f),
    INCH(1f);

    private final float perInch;

    private Unit(float perInch) {
        this.perInch = perInch;
    }

    public int toDots(float value, int dpi) {
        return Math.round(value / perInch * dpi);
    }
}
