/* Stand-in for the juno library's juno.http.HttpResponse: the answer of an HttpURLConnection. */
package juno.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse implements AutoCloseable {
   private final HttpURLConnection connection;

   HttpResponse(final HttpURLConnection connection) {
      this.connection = connection;
   }

   /** The body; an error status throws. */
   public byte[] readBytes() throws IOException {
      final int code = connection.getResponseCode();
      if (code >= 400) throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
      try (InputStream in = connection.getInputStream()) {
         return in.readAllBytes();
      }
   }
   @Override
   public void close() {
      connection.disconnect();
   }
}
