/*
 * Borderless button whose text color follows the theme accent. The accent is applied in the
 * constructor, and while the button is attached each new accent from the color flow is applied on
 * the main thread.
 */
package com.afollestad.aesthetic.views

import handlers.DefaultErrorHandler as ErrorHandler
import io.reactivex.rxjava3.functions.Consumer
import app.rx.CallbackLambdaObserver
import app.functions.Aesthetic
import extensions.attachDisposableTo as disposeOnDetach
import extensions.mainThread as onMainThread
import extensions.withAlpha
import prirelor.gmmp.R

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

class AestheticBorderlessButton : AppCompatButton {

  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
    setDefaults()
  }

  /**
   * Builds an enabled/disabled color list, so a disabled button shows btnColor with an alpha
   * factor of 0.56.
   */
  private fun invalidateColors(btnColor: Int) {
    setTextColor(
      ColorStateList(
        arrayOf(
          intArrayOf(android.R.attr.state_enabled),
          intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(btnColor, btnColor.withAlpha(0.56f))
      )
    )
    // Flipping isEnabled twice ends on the original value but goes through the enabled-state
    // change twice.
    isEnabled = !isEnabled
    isEnabled = !isEnabled
  }

  private fun setDefaults() {
    val t = Aesthetic.get()
    invalidateColors(t.primaryColor(R.attr.colorAccent))
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val t = Aesthetic.get()
    val colors = t.colorFlow(R.attr.colorAccent).onMainThread()
    val observer = CallbackLambdaObserver(Consumer<Int> { color ->
      invalidateColors(color)
    }, ErrorHandler())
    colors.subscribe(observer)
    // A new subscription is made on each attach; disposing it on detach keeps subscriptions from
    // piling up.
    observer.disposeOnDetach(this)
  }
}
