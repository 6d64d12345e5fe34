/*
 * Holds a no-op method and a direct call to Canvas.clipOutRect, which cuts the rectangle out of
 * the current clip.
 */
package app.compat;

import android.graphics.Canvas;
import android.graphics.RectF;

public final class CanvasClipHelper {
   public static void doNothing() {
   }

   public static void clipOutRect(Canvas canvas, RectF rect) {
      canvas.clipOutRect(rect);
   }
}
