/*
 * Registers search and auto-size properties with an inspector PropertyMapper. It also builds a
 * codec performance point, sets a fixed capture policy on audio attributes and sets stable insets
 * on a WindowInsets.Builder.
 */
package app.compat;

import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.MediaCodecInfo;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public final class ViewPropertyMapper21 {
   public static int mapQueryHint(PropertyMapper mapper) {
      return mapper.mapObject("queryHint", 2130969734);
   }

   public static int mapAutoSizeTextType(PropertyMapper mapper, IntFunction function) {
      // The IntFunction names each int value of the auto-size enum for the inspector.
      return mapper.mapIntEnum("autoSizeTextType", 2130968656, function);
   }

   public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
      // Describes a width by height frame size at a frame rate, which can be checked against codec
      // capabilities.
      return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
   }

   public static void setAllowedCapturePolicy(AudioAttributes.Builder builder) {
      builder.setAllowedCapturePolicy(1);
   }

   public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setStableInsets(insets);
   }

   public static int mapCollapseContentDescription(PropertyMapper mapper) {
      return mapper.mapObject("collapseContentDescription", 2130968879);
   }
}
