/* Stand-in for the juno library's juno.http.Headers: an ordered list of HTTP header lines. */
package juno.http;

import java.util.ArrayList;
import java.util.List;

public class Headers {
   private final List<String> names = new ArrayList<>();
   private final List<String> values = new ArrayList<>();

   /** Each line reads "Name: value". */
   public Headers(final String... lines) {
      for (final String line : lines) add(line);
   }

   public Headers add(final String line) {
      final int i = line.indexOf(':');
      return i < 0 ? add(line.trim(), "") : add(line.substring(0, i).trim(), line.substring(i + 1).trim());
   }
   public Headers add(final String name, final String value) {
      names.add(name);
      values.add(value);
      return this;
   }
   public int size() {
      return names.size();
   }
   public String getName(final int index) {
      return names.get(index);
   }
   public String getValue(final int index) {
      return values.get(index);
   }
   /** The value of the first header of that name, any case, or defValue. */
   public String getValue(final String name, final String defValue) {
      for (int i = 0; i < names.size(); i++) {
         if (names.get(i).equalsIgnoreCase(name)) return values.get(i);
      }
      return defValue;
   }
   public long getContentLength() {
      try {
         return Long.parseLong(getValue("Content-Length", "-1").trim());
      } catch (final NumberFormatException e) {
         return -1;
      }
   }
   public String getContentType() {
      return getValue("Content-Type", null);
   }
   public String getContentDisposition() {
      return getValue("Content-Disposition", null);
   }
   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      for (int i = 0; i < names.size(); i++) sb.append(names.get(i)).append(": ").append(values.get(i)).append('\n');
      return sb.toString();
   }
}
