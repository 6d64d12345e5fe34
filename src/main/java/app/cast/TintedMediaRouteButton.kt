/*
 * Tints a media route button by writing the given ColorStateList into MediaRouteButton's private
 * mButtonTint field and applying it to the drawable stored in mRemoteIndicator, both reached
 * through reflection. Both background and foreground tint setters go to this path instead of their
 * inherited behaviour.
 */
package app.cast

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import app.util.findDeclaredField
import app.util3.DebugLog
import java.lang.reflect.Field

// Routes tint changes to MediaRouteButton's private tint field and remote indicator drawable via reflection
class TintedMediaRouteButton : MediaRouteButton {
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
      context, attrs, defStyleAttr)

  /**
   * Looked up on the first tint call and reused after that; the indicator drawable below is
   * likewise read only once.
   */
  private var buttonTintField: Field? = null
  private var remoteIndicatorDrawable: Drawable? = null

  private fun setCastTintList(tint: ColorStateList?) {
    try {
      if (buttonTintField == null) {
        buttonTintField = findDeclaredField(MediaRouteButton::class, "mButtonTint")
      }
      buttonTintField?.set(this, tint)

      if (remoteIndicatorDrawable == null) {
        remoteIndicatorDrawable = findDeclaredField(MediaRouteButton::class, "mRemoteIndicator")
            .get(this) as? Drawable
      }
      remoteIndicatorDrawable?.setTintList(tint)
    } catch (e: Throwable) {
      DebugLog.d("safeRun", e.message, e)
    }
  }

  override fun setBackgroundTintList(tint: ColorStateList?) {
    setCastTintList(tint)
  }

  override fun setForegroundTintList(tint: ColorStateList?) {
    setCastTintList(tint)
  }
}
