/*
 * Tees an input stream into an in-memory buffer, so bytes already consumed by a parser can be
 * recovered later, and can drain the rest of the source onto that record.
 */
package text2barcode.service.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import juno.io.IOUtils;

public class InputStreamWithCapture extends InputStream {
    public final InputStream originalInputStream;
    public final ByteArrayOutputStream captureBuffer;

    public InputStreamWithCapture(InputStream originalInputStream) {
        this.originalInputStream = originalInputStream;
        this.captureBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        // Only real bytes are recorded; the -1 end-of-stream marker is not.
        int data = originalInputStream.read();
        if (data != -1) {
            captureBuffer.write(data);
        }
        return data;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Records exactly bytesRead bytes starting at off, so a short read copies only what
        // arrived.
        int bytesRead = originalInputStream.read(b, off, len);
        if (bytesRead != -1) {
            captureBuffer.write(b, off, bytesRead);
        }
        return bytesRead;
    }

    public byte[] getCapturedData() {
        return captureBuffer.toByteArray();
    }

    @Override
    public void close() throws IOException {
        originalInputStream.close();
    }

    /**
     * Reads the source to its end, bypassing the capture-on-read path, and appends the result; the
     * buffer returned is the live field, not a copy.
     */
    public ByteArrayOutputStream consume() throws IOException {
        byte[] data = IOUtils.readByteArray(originalInputStream);
        captureBuffer.write(data, 0, data.length);
        return captureBuffer;
    }
}
