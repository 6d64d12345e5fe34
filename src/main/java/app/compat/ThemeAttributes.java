/*
 * Reads single attributes: a color from the context theme, or a resource id from a view's styled
 * attributes. Both recycle their TypedArray on every path, and an attribute that is missing or
 * unresolved gives 0.
 */
package app.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public final class ThemeAttributes {
   /**
    * Not read or written by either method here.
    */
   public static Field cachedField;

   public static int getThemeColor(int attr, Context context) {
      TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {attr});
      try {
         // Reuses the attr parameter to hold the color; any error while reading gives 0.
         attr = array.getColor(0, 0);
      } catch (Throwable e) {
         array.recycle();
         return 0;
      }
      array.recycle();
      return attr;
   }

   public static int getStyledResourceId(Context context, AttributeSet attrs, int attr) {
      TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
      try {
         return array.getResourceId(0, 0);
      } finally {
         array.recycle();
      }
   }
}
