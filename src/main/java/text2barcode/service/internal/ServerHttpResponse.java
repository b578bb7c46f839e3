/*
 * Builds an HTTP response in memory and serializes it onto a socket stream. A response starts from
 * a status code and default headers. Chained calls then set the body as UTF-8 text, HTML, JSON or
 * bytes read from a stream, and each of these adds Content-Length and Content-Type headers.
 * writeTo then sends it. Static factories produce 404 and 500 pages with the message HTML-escaped.
 * The whole body is held in memory.
 */
package text2barcode.service.internal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHttpResponse {

    public final int code;
    public final Headers headers;

    /**
     * Text form of the body, set only by the String setContent path and read by toString.
     */
    public  String result;
    /**
     * Raw body bytes sent by writeTo; null until some setContent call runs.
     */
    private byte[] content;

    public ServerHttpResponse(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    /**
     * Defaults for every response built from a code alone; the Date value is taken at
     * construction, in Date's toString format.
     */
    public ServerHttpResponse(int code) {
        this(
                code,
                new Headers(
                        "Server: Text2 Barcode LD",
                        "Date: " + new Date(),
                        "Access-Control-Allow-Origin: *",
                        "Access-Control-Allow-Credentials: true",
                        "Connection: keep-alive"
                ));
    }

    public ServerHttpResponse setContent(String data) {
        this.result = data;
        // Content-Length counts encoded bytes, not characters: "é" is one char but two UTF-8
        // bytes, so the header says 2.
        return setContent(data.getBytes(StandardCharsets.UTF_8));
    }

    private ServerHttpResponse setContent(byte[] data) {
        this.content = data;
        header("Content-Length", data.length);
        return this;
    }

    public ServerHttpResponse setContent(String data, String contentType) {
        setContent(data);
        header("Content-Type", contentType);
        return this;
    }

    public ServerHttpResponse json(JSONObject json) throws JSONException {
        // toString(1) indents the JSON by one space per nesting level.
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    public ServerHttpResponse json(Map map) throws JSONException {
        return json(new JSONObject(map));
    }

    public ServerHttpResponse json(JSONArray json) throws JSONException {
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Serializes the parsed request fields, the headers flattened into one object, and the
     * socket's endpoints.
     */
    public ServerHttpResponse json(ClientHttpRequest request) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("id", request.id);

        json.put("requestLine", request.requestLine);

        json.put("method", request.method);

        json.put("uri", request.uri);

        json.put("version", request.version);

        JSONObject h = new JSONObject();
        // JSONObject.put replaces existing keys, so when two headers share a name only the later
        // value is kept.
        for (int i = 0; i < request.headers.size(); i++) {
            h.put(request.headers.getName(i), request.headers.getValue(i));
        }

        json.put("headers", h);

        json.put("params", request.params);

        json.put("files", request.files);

        json.put("data", request.data);

        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", request.remoteAddress);
        socket.put("remotePort", request.remotePort);
        socket.put("localAddress", request.localAddress);
        socket.put("localPort", request.localPort);

        json.put("socket", socket);

        return json(json);
    }

    public ServerHttpResponse text(String text) {
        return setContent(text, "text/plain; charset=UTF-8");
    }

    public ServerHttpResponse html(String html) {
        return setContent(html, "text/html; charset=UTF-8");
    }

    public ServerHttpResponse stream(InputStream res, String type) throws Exception {
        // The whole stream is read into memory before Content-Type is added.
        setContent(IOUtils.readByteArray(res));
        return header("Content-Type", type);
    }

    public ServerHttpResponse stream(InputStream res) throws Exception {
        return stream(res, "text/html; charset=UTF-8");
    }

    public ServerHttpResponse resourse(String res, String type) throws Exception {
        // Looks the path up on the system class loader; a missing resource yields null there, so
        // openStream then throws NullPointerException.
        URL src = ClassLoader.getSystemResource(res);
        return stream(src.openStream(), type);
    }

    public ServerHttpResponse resourse(String res) throws Exception {
        return resourse(res, "text/html; charset=UTF-8");
    }

    /**
     * Values go through toString, so numbers such as a byte length are accepted.
     */
    public ServerHttpResponse header(String key, Object value) {
        this.headers.add(key, value.toString());
        return this;
    }

    public static void write(DataOutputStream out, String str) throws IOException {
        out.writeBytes(str);
    }

    public static void writeLine(DataOutputStream out, String str) throws IOException {
        out.writeBytes(str);
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    /**
     * Output order is the status line, one "Name: value" line per header, a blank line, then the
     * body followed by a newline. writeBytes emits only the low byte of each char, so the status
     * and headers go out as single-byte text, while the body is written as the exact bytes stored
     * by setContent.
     */
    public void writeTo(OutputStream out) throws IOException {

        DataOutputStream dos = new DataOutputStream(out);

        writeLine(dos, "HTTP/1.1 " + code + " OK");

        for (int i = 0; i < headers.size(); i++) {
            write(dos, headers.getName(i));
            write(dos, ": ");
            write(dos, headers.getValue(i));
            writeLine(dos);
        }

        out.flush();

        writeLine(dos);

        // An empty or absent body writes nothing after the blank line.
        if (content != null && content.length > 0) {
            dos.write(content);
            writeLine(dos);
        }

        out.flush();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("HTTP/1.1 ").append(code).append(" OK").append("\n");

        for (int i = 0; i < headers.size(); i++) {
            sb.append(headers.getName(i));
            sb.append(": ");
            sb.append(headers.getValue(i));
            sb.append("\n");
        }
        sb.append("\n");

        // A body set from a stream leaves result null, so toString then shows the status and
        // headers only.
        if (Strings.isNotEmpty(result)) {
            sb.append(result);
        }

        return sb.toString();
    }

    public static ServerHttpResponse internalError(String str) {
        // Escaping keeps the message from being read as markup; for example, <b> appears as
        // &lt;b&gt;.
        return new ServerHttpResponse(500).html("<html><p>Server Error: " + StringEscapeUtils.escapeHtml4(str) + "</p></html>");
    }

    public static ServerHttpResponse notFound(String str) {
        return new ServerHttpResponse(404).html("<html><p>Not Found: " + StringEscapeUtils.escapeHtml4(str) + "</p></html>");
    }

    public static ServerHttpResponse notFound() {
        // The default page text is the string 404.
        return notFound("404");
    }
}
