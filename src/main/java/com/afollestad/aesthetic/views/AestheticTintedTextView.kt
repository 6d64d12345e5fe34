/*
 * Colors a text view's text from the current theme color scheme. The tint state and background
 * kind are read from XML during construction, and tintedStateColor combines them into a text color
 * that updateColor applies. The accent and primary color streams, plus an optional dynamic color
 * stream, trigger a recompute while the view is attached. In this view the background kinds are
 * private, and the fallback branches never check how dark the background is.
 */
package com.afollestad.aesthetic.views

import handlers.DefaultErrorHandler
import extensions.attachDisposableTo
import extensions.mainThread
import prirelor.gmmp.R
import app.functions.Aesthetic
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import attributes.AttributeResolver
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import styles.AttrIds

class AestheticTintedTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

  companion object {
    const val STATE_OFF = 0
    const val STATE_NORMAL = 1
    const val STATE_ACCENT = 2

    private const val BG_DEFAULT = 0
    private const val BG_PRIMARY = 1
    private const val BG_PRIMARY_DARK = 2
    private const val BG_ACCENT = 3
  }

  // Declared before init so the loaded attributes are not overwritten afterwards
  private var hasColoredBackground = 0
  /**
   * This is a plain field with no custom setter, so only setTintedState or loadAttributes change
   * it. Changing it through setTintedState recolors immediately.
   */
  private var tintedState = STATE_NORMAL

  private val wizard = AttributeResolver(context, attrs)
  private val dynamicColorValue = wizard.findAttributeValue(R.attr.dynamicColor)

  init {
    loadAttributes(context, attrs)
  }

  private fun loadAttributes(
    context: Context,
    attrs: AttributeSet?
  ) {
    if (attrs == null) return
    // Index 0 of AttrIds.tintedTextViewAttrs is the background kind and index 1 is the tint state.
    // Both are read before the single updateColor, so the first color already reflects both
    // values.
    val ta = context.obtainStyledAttributes(attrs, AttrIds.tintedTextViewAttrs, 0, 0)
    tintedState = ta.getInt(1, STATE_NORMAL)
    hasColoredBackground = ta.getInt(0, BG_DEFAULT)
    ta.recycle()
    updateColor()
  }

  /**
   * intColor is unused. The color is always recomputed from tintedStateColor.
   */
  private fun updateColor(intColor: Int = 0) {
    setTextColor(tintedStateColor)
  }

  /**
   * Reads ThemeManager's colorTheme on each access. For example, STATE_OFF with BG_ACCENT (3)
   * gives tintOnAccentAlt, while STATE_NORMAL with BG_DEFAULT gives tintLight.
   */
  private val tintedStateColor: Int
    get() {
      val themeColors = ThemeManager.getInstance(context).colorTheme
      return when (tintedState) {
        // Any background kind other than the three coloured ones uses tintLightAlt, whatever the
        // actual background color.
        STATE_OFF -> when (hasColoredBackground){
          BG_PRIMARY -> themeColors.tintOnPrimaryAlt
          BG_PRIMARY_DARK -> themeColors.tintOnPrimaryDarkAlt
          BG_ACCENT -> themeColors.tintOnAccentAlt
          else -> {themeColors.tintLightAlt}
        }
        STATE_NORMAL -> when (hasColoredBackground){
          BG_PRIMARY -> themeColors.tintOnPrimary
          BG_PRIMARY_DARK -> themeColors.tintOnPrimaryDark
          BG_ACCENT -> themeColors.tintOnAccent
          else -> {themeColors.tintLight}
        }
        // A dynamic color that is blank or cannot be resolved gives the scheme accent.
        STATE_ACCENT -> if (dynamicColorValue.isBlank()) {
          themeColors.colorAccent
        } else {
          Aesthetic.get().colorOf(dynamicColorValue) ?: themeColors.colorAccent
        }
        else -> Color.TRANSPARENT
      }
    }

  /**
   * The values emitted by these streams are ignored. Each one only causes the text color to be
   * recomputed from the scheme.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Re-color whenever one of the watched theme colors changes
    Aesthetic.get()
      .observeColor(R.attr.colorAccent)
      .mainThread()
      .subscribe({ updateColor(it) }, DefaultErrorHandler())
      .attachDisposableTo(this)

    Aesthetic.get()
      .observeColor(R.attr.colorPrimary)
      .mainThread()
      .subscribe({ updateColor(it) }, DefaultErrorHandler())
      .attachDisposableTo(this)

    // colorFlow may return null, in which case no subscription is made.
    if (dynamicColorValue.isNotBlank()) {
      Aesthetic.get().colorFlow(dynamicColorValue, null)
        ?.mainThread()
        ?.subscribe({ updateColor(it) }, DefaultErrorHandler())
        ?.attachDisposableTo(view = this)
    }
  }

  fun setTintedState(value: Int) {
    tintedState = value
    updateColor()
  }

}
