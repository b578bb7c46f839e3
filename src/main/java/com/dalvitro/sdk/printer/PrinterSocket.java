/*
 * Common contract for all printer connections: open with a timeout, write bytes or a
 * PrinterContent, then close. write(PrinterContent) fetches the content's bytes and passes them to
 * write(byte[], int, int) in one call. name and toString both report getId.
 */
package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.printer.internal.PrinterContent;

import java.io.IOException;

/**
 * A connection to a printer: open it, write the job, close it.
 */
public abstract class PrinterSocket {

    public abstract void open(long timeout) throws IOException;

    public abstract boolean isConnected() throws IOException;

    public abstract void close();

    public abstract String getId();

    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void writeByte(int b) throws IOException;

    public abstract void write(byte[] b, int off, int len) throws IOException;

    public String name() {
        return getId();
    }

    public void write(PrinterContent content) throws Exception {
        byte[] bytes = content.getBytes();
        write(bytes, 0, bytes.length);
    }

    /**
     * Waits before closing, so the printer takes the last bytes.
     */
    public void close(long waitMillis) {
        try {
            Thread.sleep(waitMillis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it, and close runs either
            // way.
            Thread.currentThread().interrupt();
        }
        close();
    }

    @Override
    public String toString() {
        return name();
    }
}
