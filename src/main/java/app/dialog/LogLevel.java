/*
 * Two custom levels, ACTION (WARNING+1) and TECH (WARNING+2), rank above WARNING and below SEVERE,
 * so WARNING-threshold handlers accept them.
 */
package app.dialog;

import java.util.logging.Level;

public final class LogLevel extends Level {
   public static final LogLevel ACTION = new LogLevel("ACTION", Level.WARNING.intValue() + 1);
   public static final LogLevel TECH = new LogLevel("TECH", Level.WARNING.intValue() + 2);

   public LogLevel(String name, int value) {
      super(name, value);
   }
}
