/*
 * Registers inspector properties for tint, orientation, title margin and subtitle, returning the
 * property ids the mapper assigns. It also creates an empty WindowInsets.Builder.
 */
package app.compat;

import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public final class TintPropertyMapper {
   public static int mapTint(PropertyMapper mapper) {
      return mapper.mapObject("tint", 2130970018);
   }

   public static int mapOrientation(PropertyMapper mapper, IntFunction function) {
      // The IntFunction gives the name the inspector shows for each stored int.
      return mapper.mapIntEnum("orientation", android.R.attr.orientation, function);
   }

   public static WindowInsets.Builder createWindowInsetsBuilder() {
      // The builder starts with no insets; set calls fill it in before build.
      return new WindowInsets.Builder();
   }

   public static int mapThumbTintMode(PropertyMapper mapper) {
      return mapper.mapObject("thumbTintMode", 2130970006);
   }

   public static int mapTitleMarginTop(PropertyMapper mapper) {
      return mapper.mapInt("titleMarginTop", 2130970031);
   }

   public static int mapSubtitle(PropertyMapper mapper) {
      return mapper.mapObject("subtitle", 2130969865);
   }
}
