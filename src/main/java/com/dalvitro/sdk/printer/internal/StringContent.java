package com.dalvitro.sdk.printer.internal;

import java.nio.charset.Charset;

/**
 * Text sent in the given charset; an empty or null charset uses the platform default.
 */
public class StringContent implements PrinterContent {

    public final String str;
    public final String charset;

    public StringContent(String str, String charset) {
        this.str = str;
        this.charset = charset;
    }

    @Override
    public byte[] getBytes() throws Exception {
        return charset == null || charset.isEmpty() ? str.getBytes(Charset.defaultCharset()) : str.getBytes(charset);
    }
}
