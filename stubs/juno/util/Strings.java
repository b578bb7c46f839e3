/* Stand-in for the juno library's juno.util.Strings: only the helpers this project calls. */
package juno.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Strings {
   private Strings() {}

   public static boolean isEmpty(final CharSequence s) {
      return s == null || s.length() == 0;
   }
   public static boolean isNotEmpty(final CharSequence s) {
      return !isEmpty(s);
   }
   public static boolean isBlank(final CharSequence s) {
      return s == null || s.toString().trim().isEmpty();
   }
   public static String ifEmpty(final String s, final String defValue) {
      return isEmpty(s) ? defValue : s;
   }
   public static String trim(final String s) {
      return s == null ? null : s.trim();
   }
   /** Text between the first start and the next end after it; to the end when end is missing; null when start is missing. */
   public static String subStr(final String s, final String start, final String end) {
      if (s == null) return null;
      final int i = s.indexOf(start);
      if (i < 0) return null;
      final int from = i + start.length();
      final int j = s.indexOf(end, from);
      return j < 0 ? s.substring(from) : s.substring(from, j);
   }
   /** Splits on a literal separator; keepSeparator leaves it at the end of each piece. */
   public static List<String> splitNonRegex(final String s, final String separator, final boolean keepSeparator) {
      final List<String> result = new ArrayList<>();
      int from = 0, i;
      while ((i = s.indexOf(separator, from)) >= 0) {
         result.add(s.substring(from, keepSeparator ? i + separator.length() : i));
         from = i + separator.length();
      }
      result.add(s.substring(from));
      return result;
   }
   public static String join(final String[] items, final String separator) {
      return String.join(separator, items);
   }
   public static <T> String join(final Iterable<T> items, final String separator) {
      return join(items, separator, String::valueOf);
   }
   public static <T> String join(final Iterable<T> items, final Function<T, String> toString) {
      return join(items, ", ", toString);
   }
   private static <T> String join(final Iterable<T> items, final String separator, final Function<T, String> toString) {
      final StringBuilder sb = new StringBuilder();
      for (final T item : items) {
         if (sb.length() > 0) sb.append(separator);
         sb.append(toString.apply(item));
      }
      return sb.toString();
   }
}
