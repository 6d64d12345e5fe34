/*
 * A text view whose text color follows Aesthetic. The android:textColor attribute value is
 * resolved once at construction, applied immediately from init, then re-applied from a color
 * stream while the view is attached to a window. Both paths go through safeSetTextColor, so
 * setting overrideTextColor to true stops later updates from replacing the text color. When the
 * attribute value is blank, neither path runs.
 */
package com.afollestad.aesthetic.views

import handlers.DefaultErrorHandler
import extensions.attachDisposableTo
import extensions.mainThread
import app.compat.tintView
import app.functions.Aesthetic
import app.functions.ColorIsDarkState
import attributes.AttributeResolver
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * An extension of [AppCompatTextView] that indirectly uses Aesthetic.
 *
 */
class AestheticTextView(
  context: Context,
  attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

  /**
   * These two fields are declared above the init block so they are already set when setDefaults
   * runs, since Kotlin runs property initializers and init blocks in textual order.
   */
  private val wizard = AttributeResolver(context, attrs)
  private val textColorValue = wizard.findAttributeValue(android.R.attr.textColor)

  init {
    setDefaults()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Only attribute values that were found get a stream. The primary text color stream is passed
    // to colorFlow as its second argument, and the subscription is handed to attachDisposableTo
    // with this view.
    if (textColorValue.isNotBlank()) {
      Aesthetic.get()
        .colorFlow(textColorValue, Aesthetic.get().observeColor(android.R.attr.textColorPrimary))!!
        .mainThread()
        .subscribe({ safeSetTextColor(it) }, DefaultErrorHandler())
        .attachDisposableTo(this)
    }
  }

  /**
   * When true, safeSetTextColor ignores every color from setDefaults and the subscription, leaving
   * whatever color the caller set.
   */
  var overrideTextColor = false

  private fun invalidateColors(color: ColorIsDarkState) {
    tintView(this, color.color, true, color.isDark)
  }

  private fun safeSetTextColor(color: Int) {
    if (!overrideTextColor) {
      setTextColor(color)
    }
  }

  private fun setDefaults() {
    // Any exception thrown while reading Aesthetic is swallowed, so construction still completes
    // and the text keeps the color AppCompatTextView read from the XML.
    try {
      val aesthetic = Aesthetic.get()
      if (textColorValue.isNotBlank()) {
        // If colorOf returns null for the attribute value, the current textColorPrimary is used
        // instead.
        safeSetTextColor(
          aesthetic.colorOf(textColorValue)
            ?: aesthetic.currentColor(android.R.attr.textColorPrimary)
        )
      }
    } catch (e: Exception) {
    }
  }
}
