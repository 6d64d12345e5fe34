/*
 * Registers tint, weight, track, icon and title properties with an inspector PropertyMapper and
 * returns their ids. It also copies WindowInsets into a builder and sets transition visibility on
 * a view.
 */
package app.compat;

import android.view.View;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

public final class ViewPropertyMapper {
   public static int mapBackgroundTint(PropertyMapper mapper) {
      return mapper.mapObject("backgroundTint", 2130968668);
   }

   public static WindowInsets.Builder createBuilderFrom(WindowInsets windowInsets) {
      // The builder starts as a copy of windowInsets, so only the set calls that follow change the
      // result.
      return new WindowInsets.Builder(windowInsets);
   }

   public static void setTransitionVisibility(int visibility, View view) {
      // Changes visibility without the usual side effects of setVisibility.
      view.setTransitionVisibility(visibility);
   }

   public static int mapTintMode(PropertyMapper mapper) {
      return mapper.mapObject("tintMode", 2130970019);
   }

   public static int mapWeightSum(PropertyMapper mapper) {
      // mapFloat, because weightSum takes fractional values.
      return mapper.mapFloat("weightSum", android.R.attr.weightSum);
   }

   public static int mapTrack(PropertyMapper mapper) {
      return mapper.mapObject("track", 2130970052);
   }

   public static int mapCollapseIcon(PropertyMapper mapper) {
      return mapper.mapObject("collapseIcon", 2130968880);
   }

   public static int mapTitle(PropertyMapper mapper) {
      return mapper.mapObject("title", 2130970022);
   }
}
