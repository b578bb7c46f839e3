/* Stand-in for the juno library's juno.io.IOUtils: only the stream helpers this project calls. */
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IOUtils {
   private IOUtils() {}

   public static ByteArrayOutputStream arrayOutputStream() {
      return new ByteArrayOutputStream();
   }
   public static byte[] readByteArray(final InputStream in) throws IOException {
      return in.readAllBytes();
   }
   public static String readString(final InputStream in, final String charset) throws IOException {
      return new String(readByteArray(in), Charset.forName(charset));
   }
   public static String readString(final InputStream in) throws IOException {
      return new String(readByteArray(in), StandardCharsets.UTF_8);
   }
   public static void closeQuietly(final AutoCloseable c) {
      if (c == null) return;
      try {
         c.close();
      } catch (final Exception ignored) {
      }
   }
}
