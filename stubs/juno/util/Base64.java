/* Stand-in for the juno library's juno.util.Base64, handed on to java.util.Base64. */
package juno.util;

public final class Base64 {
   private Base64() {}

   public static java.util.Base64.Encoder getEncoder() {
      return java.util.Base64.getEncoder();
   }
}
