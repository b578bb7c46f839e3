/* Stand-in for the juno library's juno.util.Dates: only the helpers this project calls. */
package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {
   private Dates() {}

   public static String dateTimeFormat(final long time) {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
   }
   public static Date parseDate(final String text, final String pattern) throws ParseException {
      return new SimpleDateFormat(pattern).parse(text);
   }
}
