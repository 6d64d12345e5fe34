/*
 * Gives a plain view a background color from Aesthetic. The dynamicColor attribute takes
 * precedence over android:background. The chosen value is applied once from init and then followed
 * through a color stream while the view is attached.
 */
package com.afollestad.aesthetic.views

import extensions.attachDisposableTo
import extensions.mainThread
import extensions.subscribeBackgroundColor
import prirelor.gmmp.R
import app.functions.Aesthetic
import attributes.AttributeResolver
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Provides a background color and listens for Aesthetic changes.
 *
 */
open class AestheticView(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  private val wizard = AttributeResolver(context, attrs)
  private val backgroundColorValue = wizard.findAttributeValue(android.R.attr.background)
  private val dynamicColorValue = wizard.findAttributeValue(R.attr.dynamicColor)

  init {
    setDefaults()
  }
  /**
   * If dynamicColor is set, its value is used. If it is blank, the background value is used. If
   * both are blank, the result is blank and neither setDefaults nor onAttachedToWindow changes the
   * background.
   */
  private fun getColorValue() = dynamicColorValue.ifBlank {
    backgroundColorValue
  }

  /**
   * When colorOf returns null, the background inflated from XML is left as it is.
   */
  private fun setDefaults() {
    val aesthetic = Aesthetic.get()
    getColorValue()
      .takeIf (String::isNotBlank)
      ?.let { aesthetic.colorOf(it) }
      ?.let(::setBackgroundColor)
  }

  /**
   * Each attach starts a new subscription through subscribeBackgroundColor, tied to this view by
   * attachDisposableTo.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    getColorValue()
      .takeIf (String::isNotBlank)
      ?.let { Aesthetic.get().colorFlow(it, null) }
      ?.mainThread()
      ?.subscribeBackgroundColor(this)
      ?.attachDisposableTo(view = this)
  }
}
