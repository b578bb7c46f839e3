/*
 * Sends the job to a file or device path. A FileOutputStream is opened on open and closed on
 * close, and OutputStreamPrinter does the writing.
 */
package com.dalvitro.sdk.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the job to a file or a device path.
 */
public class FilePrinter extends OutputStreamPrinter {

    public final File file;
    public final String charset;

    public FilePrinter(File file, String charset) {
        this.file = file;
        this.charset = charset;
    }

    @Override
    public void open(long timeout) throws IOException {
        // Opened in append mode, so each job is added after what the file already holds; the
        // timeout is not used.
        out = new FileOutputStream(file, true);
    }

    @Override
    public void close(long waitMillis) {
        // Closes at once, skipping the wait of the base class.
        close();
    }

    @Override
    public String getId() {
        return file.getAbsolutePath();
    }
}
