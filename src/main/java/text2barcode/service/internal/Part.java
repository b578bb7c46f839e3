/*
 * Holds one part of a multipart body, its header lines and raw bytes, and parses a whole multipart
 * stream into such parts using Commons FileUpload's MultipartStream.
 */
package text2barcode.service.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.http.Headers;
import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

public class Part {

    public final Headers headers;
    public final ByteArrayOutputStream content;

    public Part() {
        this.headers = new Headers();
        this.content = new ByteArrayOutputStream();
    }

    /**
     * Decodes with the platform default charset; the overload below lets the caller choose one.
     */
    public String contentAsString() {
        return content.toString();
    }

    public String contentAsString(String charset) throws IOException {
        return content.toString(charset);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    /**
     * Each call builds a fresh stream over a new copy of the bytes.
     */
    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        return "Part(\n"
                + "headers=" + headers.toString().trim() + ", \n"
                + "content=" + contentAsString() + "\n"
                + ")";
    }

    /**
     * Takes the bare boundary token, which MultipartStream frames with CRLF and dashes itself; the
     * token is encoded with the default charset.
     */
    public static ArrayList<Part> parseParts(InputStream content, String boundary) throws IOException {

        ArrayList<Part> parts = new ArrayList<>();

        MultipartStream multipartStream = new MultipartStream(content, boundary.getBytes());

        // False means no first boundary was found, and the empty list is returned.
        boolean nextPart = multipartStream.skipPreamble();

        while (nextPart) {

            Part part = new Part();
            String headersText = multipartStream.readHeaders();
            // The header block is split on CRLF, and blank or whitespace-only lines, such as the
            // block's terminator, are skipped.
            String[] headerLines = headersText.split("\r\n");
            for (String header : headerLines) {
                header = Strings.trim(header);
                if (Strings.isNotEmpty(header)) {
                    part.headers.add(header);
                }
            }

            // Copies the body bytes into the part's buffer, up to the next boundary.
            multipartStream.readBodyData(part.content);

            parts.add(part);

            // True while another part follows; false at the closing boundary.
            nextPart = multipartStream.readBoundary();
        }

        return parts;
    }
}
