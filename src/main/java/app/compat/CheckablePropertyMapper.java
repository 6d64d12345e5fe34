/*
 * Groups unrelated platform calls. Most register tint, layout and toolbar properties with an
 * inspector PropertyMapper and return the id the mapper assigns. One sets mandatory system gesture
 * insets on a WindowInsets.Builder.
 */
package app.compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

public final class CheckablePropertyMapper {
   public static int mapCheckMarkTint(PropertyMapper mapper) {
      return mapper.mapObject("checkMarkTint", 2130968822);
   }

   public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
      // Changes only the builder; the insets reach a WindowInsets once build is called.
      builder.setMandatorySystemGestureInsets(insets);
   }

   public static int mapBaselineAlignedChildIndex(PropertyMapper mapper) {
      // Registered with mapInt, so the inspector reads the child index as a plain integer.
      return mapper.mapInt("baselineAlignedChildIndex", android.R.attr.baselineAlignedChildIndex);
   }

   public static int mapThumbTextPadding(PropertyMapper mapper) {
      return mapper.mapInt("thumbTextPadding", 2130970004);
   }

   public static int mapTitleMarginEnd(PropertyMapper mapper) {
      return mapper.mapInt("titleMarginEnd", 2130970029);
   }

   public static int mapNavigationIcon(PropertyMapper mapper) {
      return mapper.mapObject("navigationIcon", 2130969610);
   }
}
