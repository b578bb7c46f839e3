package com.dalvitro.sdk.printer.internal;

/**
 * What a print job sends to a printer.
 */
public interface PrinterContent {

    byte[] getBytes() throws Exception;
}
