/*
 * Tints an image button's drawable from the current theme color scheme. Two XML attributes, read
 * once during construction, choose a tint state (off, normal, accent, white) and the kind of
 * background the button sits on. tintedStateColor combines these with ThemeManager's colorTheme to
 * produce a color, and updateColor applies it to the drawable. While the button is attached,
 * changes to the accent color, the primary color and an optional dynamic color each trigger a full
 * recompute. setColoredBackground and setTintedState also re-tint at once.
 */
package com.afollestad.aesthetic.views

import drawables.tint
import handlers.DefaultErrorHandler
import styles.AttrIds
import extensions.attachDisposableTo
import extensions.mainThread
import prirelor.gmmp.R
import app.functions.Aesthetic
import app.palette.model.ThemeColorScheme
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager
import attributes.AttributeResolver
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

class AestheticTintedImageButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

  /**
   * The STATE values select the tint family. The BG values describe the surface behind the button.
   * The DEFAULT members (0, 4, 8, 12) have no branch in getBackgroundColor and resolve to
   * windowBackground.
   */
  companion object {
    const val STATE_OFF = 0
    const val STATE_NORMAL = 1
    const val STATE_ACCENT = 2
    const val STATE_WHITE = 3

    const val BG_DEFAULT = 0
    const val BG_PRIMARY = 1
    const val BG_PRIMARY_DARK = 2
    const val BG_ACCENT = 3

    const val BG_PLAYING_DEFAULT = 4
    const val BG_PLAYING_PRIMARY = 5
    const val BG_PLAYING_PRIMARY_DARK = 6
    const val BG_PLAYING_ACCENT = 7

    const val BG_MAIN_DEFAULT = 8
    const val BG_MAIN_PRIMARY = 9
    const val BG_MAIN_PRIMARY_DARK = 10
    const val BG_MAIN_ACCENT = 11

    const val BG_DETAILS_DEFAULT = 12
    const val BG_DETAILS_PRIMARY = 13
    const val BG_DETAILS_PRIMARY_DARK = 14
    const val BG_DETAILS_ACCENT = 15
  }

  // Declared before init so the loaded attributes are not overwritten afterwards
  private var hasColoredBackground = 0
  /**
   * Every assignment re-tints through the setter. The JvmName keeps the generated setter from
   * clashing with the explicit setTintedState(Int) on the JVM.
   */
  var tintedState = STATE_NORMAL
    @JvmName("assignTintedState") set(value) {
      field = value
      updateColor()
    }

  private val wizard = AttributeResolver(context, attrs)
  /**
   * This is the raw dynamicColor attribute value, blank when unset. It feeds STATE_ACCENT and an
   * extra subscription in onAttachedToWindow.
   */
  private val dynamicColorValue = wizard.findAttributeValue(R.attr.dynamicColor)

  init {
    loadAttributes(context, attrs)
  }

  /**
   * Only the fallback branches of tintedStateColor use this, to choose between a dark and a light
   * tint. For example, BG_MAIN_ACCENT (11) with STATE_NORMAL gives tintDark when mainAccentColorId
   * matches dark, and tintLight otherwise.
   */
  private fun getBackgroundColor(themeColorScheme: ThemeColorScheme): Int {
    return when (hasColoredBackground){
      BG_PRIMARY -> themeColorScheme.colorPrimary
      BG_PRIMARY_DARK -> themeColorScheme.colorPrimaryDark
      BG_ACCENT -> themeColorScheme.colorAccent

      BG_MAIN_PRIMARY -> themeColorScheme.mainPrimaryColorId
      BG_MAIN_PRIMARY_DARK -> themeColorScheme.mainPrimaryDarkColorId
      BG_MAIN_ACCENT -> themeColorScheme.mainAccentColorId

      BG_PLAYING_PRIMARY -> themeColorScheme.playingPrimaryColorId
      BG_PLAYING_PRIMARY_DARK -> themeColorScheme.playingPrimaryDarkColorId
      BG_PLAYING_ACCENT -> themeColorScheme.playingAccentColorId

      BG_DETAILS_PRIMARY -> themeColorScheme.detailsPrimaryColorId
      BG_DETAILS_PRIMARY_DARK -> themeColorScheme.detailsPrimaryDarkColorId
      BG_DETAILS_ACCENT -> themeColorScheme.detailsAccentColorId

      else -> themeColorScheme.windowBackground
    }
  }

  private fun loadAttributes(
    context: Context,
    attrs: AttributeSet?
  ) {
    // A button built in code without attrs keeps STATE_NORMAL and BG_DEFAULT, and no tint is
    // applied until a setter or a theme emission calls updateColor.
    if (attrs == null) return

    // Index 0 of AttrIds.tintedImageButtonAttrs holds the background kind and index 1 the tint
    // state. Assigning tintedState first tints once with the old background value of 0. The
    // explicit updateColor after hasColoredBackground is read then applies the final combination.
    val ta =
      context.obtainStyledAttributes(attrs, AttrIds.tintedImageButtonAttrs, 0, 0)
    tintedState = ta.getInt(1, STATE_NORMAL)
    hasColoredBackground = ta.getInt(0, BG_DEFAULT)
    ta.recycle()
    updateColor()
  }

  /**
   * The emitted value in intColor is ignored. The color is always recomputed from the current
   * scheme and fields.
   */
  private fun updateColor(intColor: Int = 0) {
    drawable.tint(tintedStateColor)
  }

  /**
   * The scheme is read anew on each access. PRIMARY, PRIMARY_DARK and ACCENT backgrounds get their
   * dedicated on-color tints, and OFF uses the Alt variants. An unknown state yields
   * Color.TRANSPARENT.
   */
  val tintedStateColor: Int
    get() {
      val themeColors = ThemeManager.getInstance(context).colorTheme
      return when (tintedState) {
        STATE_OFF -> when (hasColoredBackground){
          BG_PRIMARY -> themeColors.tintOnPrimaryAlt
          BG_PRIMARY_DARK -> themeColors.tintOnPrimaryDarkAlt
          BG_ACCENT -> themeColors.tintOnAccentAlt
          else -> if (themeColors.matchesDark(getBackgroundColor(themeColors))) themeColors.tintDarkAlt else themeColors.tintLightAlt
        }
        STATE_NORMAL -> when (hasColoredBackground){
          BG_PRIMARY -> themeColors.tintOnPrimary
          BG_PRIMARY_DARK -> themeColors.tintOnPrimaryDark
          BG_ACCENT -> themeColors.tintOnAccent
          else -> if (themeColors.matchesDark(getBackgroundColor(themeColors))) themeColors.tintDark else themeColors.tintLight
        }
        STATE_ACCENT -> if (dynamicColorValue.isBlank()) {
          themeColors.colorAccent
        } else {
          // A dynamic color that colorOf cannot resolve falls back to the scheme accent.
          Aesthetic.get().colorOf(dynamicColorValue) ?: themeColors.colorAccent
        }
        STATE_WHITE -> Color.WHITE
        else -> Color.TRANSPARENT
      }
    }

  /**
   * Each emission only triggers a recompute, so a change to either watched color re-evaluates the
   * whole tint.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Re-tint whenever one of the watched theme colors changes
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

    // colorFlow may return null here, and the safe calls then skip subscribing.
    if (dynamicColorValue.isNotBlank()) {
      Aesthetic.get().colorFlow(dynamicColorValue, null)
        ?.mainThread()
        ?.subscribe({ updateColor(it) }, DefaultErrorHandler())
        ?.attachDisposableTo(view = this)
    }
  }

  /**
   * Expects a BG constant. Any value without a branch in getBackgroundColor is treated like
   * windowBackground.
   */
  fun setColoredBackground(value: Int) {
    hasColoredBackground = value
    updateColor()
  }

  fun setTintedState(value: Int) {
    tintedState = value
    updateColor()
  }

}
