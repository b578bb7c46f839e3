/* Stand-in for the juno library's juno.io.Paths: only the helpers this project calls. */
package juno.io;

public final class Paths {
   private Paths() {}

   public static String join(final String first, final String... more) {
      return java.nio.file.Paths.get(first, more).toString();
   }
}
