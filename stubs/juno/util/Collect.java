/* Stand-in for the juno library's juno.util.Collect: only the helpers this project calls. */
package juno.util;

import java.util.List;
import java.util.function.Function;

public final class Collect {
   private Collect() {}

   public static <T> String join(final Iterable<T> items, final String separator) {
      return Strings.join(items, separator);
   }
   public static <T> String join(final Iterable<T> items, final Function<T, String> toString) {
      return Strings.join(items, toString);
   }
   public static <T> T last(final List<T> list) {
      return Lists.getLast(list);
   }
}
