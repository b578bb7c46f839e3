/* Stand-in for the juno library's juno.http.HttpRequest: a plain client on HttpURLConnection. */
package juno.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
   private final String method;
   private final String url;

   public HttpRequest(final String method, final String url) {
      this.method = method;
      this.url = url;
   }

   public HttpResponse execute() throws IOException {
      final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod(method);
      return new HttpResponse(connection);
   }
}
