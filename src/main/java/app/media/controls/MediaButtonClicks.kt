package app.media.controls

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.longClicks
import io.reactivex.rxjava3.core.Observable

/** The click streams and tint of the media buttons (MediaButtonView's helpers). */
object MediaButtonClicks {
    /** The button's clicks. */
    @JvmStatic
    fun viewHelperOf(view: View): Observable<Unit> = view.clicks()

    /** The button's long clicks. */
    @JvmStatic
    fun createViewHelperDefault(view: View): Observable<Unit> = view.longClicks()

    @JvmStatic
    fun applyTint(drawable: Drawable, color: Int) = DrawableCompat.setTint(drawable, color)
}
