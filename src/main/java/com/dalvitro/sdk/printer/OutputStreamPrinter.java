/*
 * Base for printers that only write: a subclass's open sets out, and writes go straight to it.
 * isConnected means out is set, and read always reports end of stream (-1).
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A printer that writes to an output stream and reads nothing back.
 */
public abstract class OutputStreamPrinter extends PrinterSocket {

    protected OutputStream out;

    @Override
    public boolean isConnected() {
        return out != null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return -1;
    }

    @Override
    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() {
        // Close errors are ignored and out is cleared, so a second close does nothing and
        // isConnected turns false.
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignore) {
            }
            out = null;
        }
    }
}
