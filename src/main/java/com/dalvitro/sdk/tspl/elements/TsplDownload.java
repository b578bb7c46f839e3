package com.dalvitro.sdk.tspl.elements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplDownload extends TsplElement {

    private final String filename;
    private final byte[] fileData;

    public TsplDownload(String filename, byte[] fileData) {
        this.filename = filename;
        // The array is copied, so later changes to the caller's array do not alter what is sent.
        this.fileData = fileData.clone();
    }

    @Override
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // The size in the header is the byte count of the data. The data follows directly after
        // the comma that ends the header.
        String downloadCmd = "DOWNLOAD \"" + filename + "\"," + fileData.length + ",";
        command.write(downloadCmd.getBytes(StandardCharsets.UTF_8));
        command.write(fileData);
        return command.toByteArray();
    }

    public String getFilename() {
        return filename;
    }
    
    public int getFileSize() {
        return fileData.length;
    }
}
