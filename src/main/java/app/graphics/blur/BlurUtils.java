/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur: the bitmap is copied into an input
 * allocation, blurred into a same-typed output allocation, and copied back over the original
 * pixels.
 */
package app.graphics.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import org.jetbrains.annotations.NotNull;

public final class BlurUtils {

  public static void blurBitmap(@NotNull Context context, @NotNull Bitmap bitmap, int blurRadius) {
    Allocation blurInput = null;
    Allocation blurOutput = null;
    ScriptIntrinsicBlur blurScript = null;
    RenderScript rs = null;

    try {
      rs = RenderScript.create(context);
      rs.setMessageHandler(new RenderScript.RSMessageHandler());
      blurInput = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
      blurOutput = Allocation.createTyped(rs, blurInput.getType());
      // The U8_4 element expects four bytes per pixel, as in ARGB_8888 bitmaps.
      blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

      blurScript.setInput(blurInput);
      blurScript.setRadius(blurRadius);
      blurScript.forEach(blurOutput);
      blurOutput.copyTo(bitmap);
    } finally {

      if (rs != null) {
        // releaseAllContexts releases every RenderScript context in the process, not just rs, and
        // runs whether or not blurring threw.
        RenderScript.releaseAllContexts();
      }

      if (blurInput != null) {
        blurInput.destroy();
      }

      if (blurOutput != null) {
        blurOutput.destroy();
      }

      if (blurScript != null) {
        blurScript.destroy();
      }

    }
  }
}
