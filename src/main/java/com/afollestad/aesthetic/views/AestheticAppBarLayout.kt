/*
 * App bar whose background comes from the theme color named by its dynamicColor attribute, or by
 * its background attribute when dynamicColor is blank. The color is applied once during
 * construction. After attachment, the background follows a color flow on the main thread until the
 * view detaches.
 */
package com.afollestad.aesthetic.views

import attributes.AttributeResolver
import prirelor.gmmp.R
import app.functions.Aesthetic
import extensions.subscribeBackgroundColor as bindBackgroundColor
import extensions.attachDisposableTo as disposeOnDetach
import extensions.mainThread as onMainThread

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.appbar.AppBarLayout

open class AestheticAppBarLayout : AppBarLayout {

  private val wizard: AttributeResolver
  private val backgroundColorValue: String
  private val dynamicColorValue: String

  constructor(
    context: Context,
    attrs: AttributeSet? = null
  ) : super(context, attrs) {
    wizard = AttributeResolver(context, attrs)
    backgroundColorValue = wizard.resolveAttributeValue(android.R.attr.background)
    dynamicColorValue = wizard.resolveAttributeValue(
      R.attr.dynamicColor
    )

    // This must run after the attribute values are assigned, because colorValue reads them.
    setDefaults()
  }

  private val colorValue: String
    get() {
      return if (dynamicColorValue.isBlank()) backgroundColorValue else dynamicColorValue
    }

  private fun setDefaults() {
    val t = Aesthetic.get()
    if (colorValue.isNotBlank()) {
      // When the reference does not resolve, the background keeps its inflated value.
      t.resolveColorRef(colorValue)?.let { setBackgroundColor(it.toInt()) }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (colorValue.isNotBlank()) {
      val t = Aesthetic.get()
      t.resolveColorFlow(colorValue, null)?.let {
        it.onMainThread().bindBackgroundColor(this).disposeOnDetach(this)
      }
    }
  }
}
