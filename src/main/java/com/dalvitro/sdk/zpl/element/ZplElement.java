package com.dalvitro.sdk.zpl.element;

/**
 * One part of a ZPL label, written in the order it was added.
 */
public abstract class ZplElement {

    public abstract String generateZpl();
}
