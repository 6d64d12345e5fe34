package extensions

import android.view.View
import androidx.core.graphics.ColorUtils
import handlers.DefaultErrorHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.roundToInt

/** The stream delivered on the main thread (the themed views apply colours from it). */
fun <T : Any> Observable<T>.mainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** Disposes this subscription when [view] is detached from its window. */
fun Disposable.attachDisposableTo(view: View): Disposable {
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            dispose()
        }
    })
    return this
}

/** Sets each colour of the stream as [view]'s background; an error is logged. */
fun Observable<Int>.subscribeBackgroundColor(view: View): Disposable =
    subscribe({ view.setBackgroundColor(it) }, DefaultErrorHandler())

/** The colour with its alpha set to [alpha] (0 to 1). */
fun Int.withAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).roundToInt())
