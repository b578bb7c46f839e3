/*
 * Parses one HTTP/1.0 or 1.1 request from a socket stream into public fields. parseRequest reads
 * the request line, then the headers up to the blank line, and then the body. The body is read
 * only when Content-Length is positive and the method is POST, PUT or PATCH. It is routed by
 * Content-Type: form-urlencoded fields join params, multipart text parts go to params and other
 * parts to files, and any other type becomes the data string. Query-string parameters land in
 * params first, so body fields with the same name overwrite them.
 */
package text2barcode.service.internal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

public class ClientHttpRequest {

    /**
     * A random id per request, set at construction.
     */
    public final String id = UUID.randomUUID().toString();
    public final Headers headers = new Headers();

    public String remoteAddress;
    public int remotePort;

    public String localAddress;
    public int localPort;

    public String requestLine;
    public String method;
    public String uri;
    public String version;

    public Map<String, String> params = new LinkedHashMap<>();
    public Map<String, Part> files = new LinkedHashMap<>();
    public String data;

    private boolean _isFormUrlEncoded;
    private boolean _isMultipart;

    /**
     * The fields stay null or zero when the socket reports no remote or local address, as with an
     * unconnected socket.
     */
    public void setSocketInfo(Socket socket) {
        InetSocketAddress iRemoteAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
        if (iRemoteAddress != null) {
            InetAddress addr = iRemoteAddress.getAddress();
            remoteAddress = addr.getHostAddress();
            remotePort = iRemoteAddress.getPort();
        }
        InetSocketAddress iLocalAddress = (InetSocketAddress) socket.getLocalSocketAddress();
        if (iLocalAddress != null) {
            InetAddress addr = iLocalAddress.getAddress();
            localAddress = addr.getHostAddress();
            localPort = iLocalAddress.getPort();
        }
    }

    public boolean parseRequest(InputStream in) throws IOException {
        final DataInputStream dis = new DataInputStream(in);
        final String firstLine = dis.readLine();
        if (firstLine == null) {
            return false;
        }
        // Only lines ending in HTTP/1.1 or HTTP/1.0 are accepted, so "GET / HTTP/2" returns false
        // and nothing further is read.
        if (!firstLine.endsWith("HTTP/1.1") && !firstLine.endsWith("HTTP/1.0")) {
            return false;
        }
        setRequestLine(firstLine);
        parseHeaders(dis);
        long contentLength = headers.getContentLength();
        // No body is read unless Content-Length is positive; the length is handed to
        // BoundedInputStream together with the raw stream.
        if (contentLength > 0) {
            parseInputData(new BoundedInputStream(in, contentLength));
        }
        return true;
    }

    /**
     * Splits on '&' and then on the first '=' only, so "x=a=b" yields x mapped to "a=b"; names and
     * values are URL-decoded, and a repeated name keeps its last value.
     */
    public ClientHttpRequest addParams(String input) {
        String nameAndValues[] = input.split("&");
        for (String nameAndValue : nameAndValues) {
            String[] split = nameAndValue.split("=", 2);
            // a parameter without '=' gets an empty value
            String value = split.length > 1 ? URLDecoder.decode(split[1]) : "";
            params.put(URLDecoder.decode(split[0]), value);
        }
        return this;
    }

    public ClientHttpRequest setParams(String input) {
        params.clear();
        addParams(input);
        return this;
    }

    public ClientHttpRequest setMethod(String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }
        method = line.toUpperCase();
        return this;
    }

    public ClientHttpRequest setUri(String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }
        int i = line.indexOf('?');
        // A '?' at index 0 is not taken as the query start; "/print?id=3" gives uri "/print" and
        // params {id=3}, replacing any earlier params.
        if (i > 0) {
            uri = line.substring(0, i);
            setParams(line.substring(i + 1, line.length()));
        } else {
            uri = line;
        }
        return this;
    }

    public ClientHttpRequest setRequestLine(String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }
        requestLine = line;
        final int first = line.indexOf(" ");
        if (first > 0) {
            setMethod(line.substring(0, first));
        }
        // For "POST /print?x=1 HTTP/1.1", first is 4 and last is 15, giving method POST, URI
        // "/print?x=1" and version "1.1" taken from last + 6.
        final int last = line.lastIndexOf(" HTTP/");
        if (last > 0) {
            setUri(line.substring(first + 1, last));
            version = line.substring(last + 6, line.length());
        }
        return this;
    }

    public ClientHttpRequest parseHeaders(DataInputStream dis) throws IOException {
        getHeaders(dis, headers);
        return this;
    }

    public boolean requiresRequestBody() {
        if (Strings.isEmpty(method)) {
            return false;
        }
        // setMethod has already upper-cased the method, so exact upper-case names are compared; a
        // GET body is ignored even with a Content-Length.
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }

    public void parseInputData(InputStream content) throws IOException {
        if (!requiresRequestBody()) {
            return;
        }
        final String contentType = headers.getContentType();
        if (Strings.isEmpty(contentType)) {
            return;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseFormUrlencoded(content, contentType);
        } else if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(content, contentType);
        } else {
            parseRawData(content, contentType);
        }
    }

    public ClientHttpRequest parseRawData(InputStream content, String contentType) throws IOException {
        // The charset comes from a parameter such as "text/plain; charset=UTF-8", which yields
        // "UTF-8"; without one, IOUtils picks the encoding.
        String charset = subStr(contentType, "charset=", ";");
        if (charset != null) {
            data = IOUtils.readString(content, charset);
        } else {
            data = IOUtils.readString(content);
        }
        return this;
    }

    public void parseFormUrlencoded(InputStream content, String contentType) throws IOException {
        String charset = subStr(contentType, "charset=", ";");
        if (charset != null) {
            addParams(IOUtils.readString(content, charset));
        } else {
            addParams(IOUtils.readString(content));
        }
        _isFormUrlEncoded = true;
    }

    public void parseMultipart(InputStream content, String contentType) throws IOException {
        // The flag below is set even when no boundary is found and nothing was parsed.
        final String boundary = subStr(contentType, "boundary=", ";");
        if (boundary != null) {
            List<Part> list = Part.parseParts(content, boundary);
            for (Part part : list) {
                String disposition = part.headers.getContentDisposition();
                // Parts without a Content-Type count as text/plain and so end up in params. The
                // field name comes from the quoted name in Content-Disposition, so name="file"
                // gives file, and a repeated name overwrites the earlier part.
                String type = part.headers.getValue("Content-Type", "text/plain");
                String name = subStr(disposition, "name=\"", "\"");
                if (type.contains("text/")) {
                    String charset = subStr(type, "charset=", ";");
                    if (charset != null) {
                        params.put(name, part.contentAsString(charset));
                    } else {
                        params.put(name, part.contentAsString());
                    }
                } else {
                    files.put(name, part);
                }
            }
        }
        _isMultipart = true;
    }

    public boolean isMultipart() {
        return _isMultipart;
    }

    public boolean isFormUrlEncoded() {
        return _isFormUrlEncoded;
    }

    public String data() {
        return data;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(method).append(" ").append(uri).append("\n");
        sb.append("Params: ").append(params).append("\n");
        sb.append("Files: ").append(files).append("\n");
        sb.append("Data: ").append(data).append("\n");
        sb.append(headers);
        return sb.toString();
    }

    /**
     * Returns the text after start up to the next end, or to the end of str when end is absent;
     * returns null when start is absent, and a null str throws.
     */
    public static String subStr(String str, String start, String end) {
        int beginIndex = str.indexOf(start);
        if (beginIndex == -1) {
            return null;
        }
        beginIndex += start.length();
        int endIndex = str.indexOf(end, beginIndex);
        if (endIndex == -1) {
            endIndex = str.length();
        }
        return str.substring(beginIndex, endIndex);
    }

    public static void getHeaders(DataInputStream dis, Headers headers) throws IOException {
        String line = dis.readLine();
        // Reads until the blank line that ends the header block, or until end of stream.
        while (line != null && !line.isEmpty()) {
            // Splitting on ": " and rejoining the extra pieces keeps values that contain ": ", so
            // "X-Note: a: b" gives "a: b"; a line with no ": ", such as "Host:a", throws
            // IOException.
            String[] items = line.split(": ");
            if (items.length == 1) {
                throw new IOException("No key value pair in \n\t" + line);
            }
            String value = items[1];
            for (int i = 2; i < items.length; i++) {
                value += ": " + items[i];
            }
            headers.add(items[0], value);
            line = dis.readLine();
        }
    }

}
