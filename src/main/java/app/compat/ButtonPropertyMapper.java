/*
 * Registers three properties with an inspector PropertyMapper, each by name and attribute id, and
 * returns the property id the mapper assigns.
 */
package app.compat;

import android.view.inspector.PropertyMapper;

public final class ButtonPropertyMapper {
   public static int mapButtonTintMode(PropertyMapper mapper) {
      return mapper.mapObject("buttonTintMode", 2130968743);
   }

   public static int mapTextOff(PropertyMapper mapper) {
      return mapper.mapObject("textOff", android.R.attr.textOff);
   }

   public static int mapNavigationContentDescription(PropertyMapper mapper) {
      return mapper.mapObject("navigationContentDescription", 2130969609);
   }
}
