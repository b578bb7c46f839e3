/* Stand-in for the juno library's juno.util.Convert: only the conversions this project calls. */
package juno.util;

public final class Convert {
   private Convert() {}

   public static int toInt(final Object value, final int defValue) {
      try {
         return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
      } catch (final RuntimeException e) {
         return defValue;
      }
   }
   public static int toInt(final Object value) {
      return toInt(value, 0);
   }
   public static float toFloat(final Object value) {
      return (float) toDouble(value, 0);
   }
   public static double toDouble(final Object value, final double defValue) {
      try {
         return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
      } catch (final RuntimeException e) {
         return defValue;
      }
   }
   public static String toString(final Object value) {
      return value == null ? null : value.toString();
   }
}
