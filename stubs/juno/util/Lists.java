/* Stand-in for the juno library's juno.util.Lists: only the helpers this project calls. */
package juno.util;

import java.util.List;

public final class Lists {
   private Lists() {}

   /** The last element, or null for a null or empty list. */
   public static <T> T getLast(final List<T> list) {
      return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
   }
}
