/*
 * Serves HTTP over sockets handed in by ServerSocketManager: each accepted connection is parsed
 * into a ClientHttpRequest, answered with a ServerHttpResponse and then closed, so one request is
 * served per connection. Requests go first to the handlers registered in routes, then fall back to
 * files and directory listings from the filesystem, rooted at publicHtml when that is set. Input
 * that does not parse as HTTP goes, captured bytes and all, to onRawRequest, which subclasses can
 * override. Exceptions from handlers become 500 pages rather than escaping.
 */
package text2barcode.service.internal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Collect;

/**
 * An HTTP server.
 */
public class HttpServer extends ServerSocketManager {

    /**
     * Routes are consulted before any file lookup, so a registered path shadows a file with the
     * same name.
     */
    public final HttpRoutes routes = new HttpRoutes();
    /**
     * Root directory for static files; when null, request URIs are used as paths exactly as they
     * stand.
     */
    public File publicHtml;

    public HttpServer(CertificateIdentity identity, ExecutorService executorService) {
        super(identity, executorService);
    }

    public HttpServer(CertificateIdentity identity) {
        super(identity);
    }

    public HttpServer() {
    }

    @Override
    public void onRequest(Socket socket) {
        try (InputStream in = socket.getInputStream()) {
            try (OutputStream out = socket.getOutputStream()) {

                ClientHttpRequest request = new ClientHttpRequest();

                request.setSocketInfo(socket);

                // Wraps the socket stream so every byte the parser reads is kept, which lets the
                // already-read bytes still reach onRawRequest if parsing fails.
                InputStreamWithCapture capture = new InputStreamWithCapture(in);

                if (request.parseRequest(capture)) {

                    System.out.println(request.requestLine);

                    ServerHttpResponse response = onHttpRequest(request);

                    // A null response, which a route handler may return, means nothing is written
                    // and the connection is simply closed.
                    if (response != null) {

                        // A handler may have closed the socket itself, and writing to it then
                        // would throw, so the response is skipped.
                        if (!socket.isClosed()) {

                            System.out.println("HTTP/1.1 " + response.code + " OK: " + request.method + " " + request.uri);

                            response.writeTo(out);
                        }
                    }
                } else {
                    // The request was not a valid HTTP request
                    ByteArrayOutputStream content = capture.consume();
                    // consume drains the rest of the stream onto the capture, so data holds the
                    // full raw input starting from the first byte.
                    onRawRequest(socket, content.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both the normal and the exception path, so the connection is released either
        // way; the try-with-resources blocks have already closed its streams.
        IOUtils.closeQuietly(socket);
    }

    public void onRawRequest(Socket socket, byte[] data) throws Exception {
    }

    /**
     * Resolution order is a route and method match, then OPTIONS on a known route, then a static
     * file. A known route whose method is not registered, other than OPTIONS, still falls through
     * to the file lookup.
     */
    public ServerHttpResponse onHttpRequest(ClientHttpRequest request) throws Exception {

        if (request.method == null || request.uri == null) {
            return ServerHttpResponse.notFound();
        }

        try {
            HttpRoutes.Resource resource = routes.get(request.uri);

            if (resource != null) {

                HttpMethod method = resource.getMethod(request.method);

                if (method != null) {
                    return method.handle.call(request);
                } else {
                    if ("OPTIONS".equalsIgnoreCase(request.method)) {

                        return handleOptionsRequest(request, resource);
                    }
                }
            }

            // Example: with publicHtml set to www, the URI /img/a%20b.png becomes www/img/a b.png
            // after the separator replacement and decoding.
            String path = request.uri.replace('/', File.separatorChar);
            File file = source(new File(URLDecoder.decode(path)));
            if (!isWithin(source(new File(File.separator)), file)) {
                return ServerHttpResponse.notFound();
            }
            return renderFile(file, request.uri);

        }catch (Exception e){
            // When the exception wraps another, the inner one is logged and its message goes into
            // the 500 page.
            Throwable cause = e.getCause();
            if(cause != null){
                cause.printStackTrace();
                return ServerHttpResponse.internalError(cause.getMessage());
            }else{
                e.printStackTrace();
                return ServerHttpResponse.internalError(e.getMessage());
            }
        }
    }

    /**
     * Lists every method registered for the resource, e.g. GET and POST give "GET, POST";
     * Access-Control-Allow-Origin already comes from the ServerHttpResponse constructor.
     */
    public ServerHttpResponse handleOptionsRequest(ClientHttpRequest request, HttpRoutes.Resource resource) {
        ServerHttpResponse response = new ServerHttpResponse(200);
        response.headers.add("Access-Control-Allow-Methods", Collect.join(resource.methods, ", "));
        response.headers.add("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    private static boolean isWithin(File root, File file) {
        Path rootPath = root.toPath().toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        return filePath.startsWith(rootPath);
    }

    /**
     * A URI that is itself absolute, such as /index.html, is still placed under publicHtml,
     * because File(parent, child) resolves the child against the parent.
     */
    public File source(File file) {

        if (publicHtml != null) {
            return new File(publicHtml, file.toString());
        }

        return file;
    }

    public ServerHttpResponse renderFile(File src, String url) throws Exception {

        // The 404 page names the resolved path, including the publicHtml prefix.
        if (!src.exists()) {
            return ServerHttpResponse.notFound(src.toString());
        }

        if (src.isDirectory()) {
            return renderDirectory(src, url);
        }

        // The type is guessed from the file name first, then from the leading bytes; the
        // BufferedInputStream matters there because guessContentTypeFromStream needs mark support.
        // text/html is the last fallback.
        String type = URLConnection.guessContentTypeFromName(src.getName());

        try (InputStream in = new BufferedInputStream(new FileInputStream(src))) {
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
                if (type == null) {
                    type = "text/html";
                }
            }
            // stream reads the whole file into memory before the try block closes it.
            return new ServerHttpResponse(200).stream(in, type);
        }
    }

    public ServerHttpResponse renderDirectory(File src, String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        // The first regular file whose name starts with "index." in listFiles order replaces the
        // listing; entries appended before it are dropped, and the URL is passed on unchanged.
        for (File file : src.listFiles()) {
            if (file.isFile() && file.getName().startsWith("index.")) {
                // Index found... just render the file
                return renderFile(file, url);
            }

            //@formatter:off
            String name = file.getName() + (file.isDirectory() ? "/" : "");
            // Example: url /docs with file a.txt gives /docs/a.txt; at the root the special case
            // gives /a.txt rather than //a.txt.
            String href = url.equals("/") ? ("/" + file.getName()) : (url + "/" + file.getName());
            sb.append("<p><a href='")
              .append(href)
              .append("'>")
              .append(name)
              .append("</a></p>");
            //@formatter:on
        }
        sb.append("</html>");
        return new ServerHttpResponse(200).html(sb.toString());
    }
}
