/*
 * Print content over a fixed byte array; getBytes returns that same array each time.
 */
package com.dalvitro.sdk.printer.internal;

public class BytesContent implements PrinterContent {

    public final byte[] bytes;

    public BytesContent(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
