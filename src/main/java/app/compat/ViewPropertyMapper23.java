/*
 * Registers auto-size, search and logo properties with an inspector PropertyMapper and sets system
 * window insets on a WindowInsets.Builder; one method does nothing.
 */
package app.compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

public final class ViewPropertyMapper23 {
   public static int mapAutoSizeStepGranularity(PropertyMapper mapper) {
      return mapper.mapInt("autoSizeStepGranularity", 2130968655);
   }

   public static void doNothing() {
   }

   public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }

   public static int mapIconifiedByDefault(PropertyMapper mapper) {
      // mapBoolean, because the attribute holds true or false.
      return mapper.mapBoolean("iconifiedByDefault", 2130969270);
   }

   public static int mapLogoDescription(PropertyMapper mapper) {
      return mapper.mapObject("logoDescription", 2130969435);
   }
}
