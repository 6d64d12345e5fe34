/*
 * Registers toolbar and switch properties with an inspector PropertyMapper and returns their ids.
 * It also sets tappable element insets on a WindowInsets.Builder.
 */
package app.compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

public final class ToolbarPropertyMapper {
   public static int mapCheckMarkTintMode(PropertyMapper mapper) {
      return mapper.mapObject("checkMarkTintMode", 2130968823);
   }

   public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setTappableElementInsets(insets);
   }

   public static int mapGravity(PropertyMapper mapper) {
      // mapGravity lets the inspector show gravity flags by name rather than as a raw int.
      return mapper.mapGravity("gravity", android.R.attr.gravity);
   }

   public static int mapThumbTint(PropertyMapper mapper) {
      return mapper.mapObject("thumbTint", 2130970005);
   }

   public static int mapTitleMarginStart(PropertyMapper mapper) {
      return mapper.mapInt("titleMarginStart", 2130970030);
   }

   public static int mapPopupTheme(PropertyMapper mapper) {
      // mapResourceId marks the value as a resource reference rather than a plain int.
      return mapper.mapResourceId("popupTheme", 2130969707);
   }
}
