/*
 * Action-mode bar that recolors its title, subtitle, icons and overflow icon each time a title or
 * subtitle is set. initViews reads the superclass's private title and subtitle views by reflection
 * and caches them. When either view was missing on entry, it also collects image views found
 * directly in the bar or inside an ActionMenuView child. invalidateColors then sets the background
 * from the color theme and tints everything with the primary text color.
 */
package com.afollestad.aesthetic.views

import reflection.declaredField
import app.functions.Aesthetic
import prirelor.gmmp.R
import app.palette.model.ThemeColorScheme
import app.palette.model.ThemeManager.ThemeManagerFactory as ThemeManager

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet

import androidx.appcompat.widget.ActionBarContextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView

class AestheticActionBarContextView : ActionBarContextView {

  private var aestheticTitleView: AestheticTextView? = null
  private var aestheticSubtitleView: AestheticTextView? = null
  private val imageViews: MutableList<AppCompatImageView> = mutableListOf()

  constructor(context: Context) : this(context, null)

  /**
   * Both shorter constructors end in the three-argument one, with actionModeStyle as the default
   * style attribute.
   */
  constructor(
    context: Context,
    attrs: AttributeSet?
  ) : this(context, attrs, R.attr.actionModeStyle)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr)

  private fun initViews() {
    // This is decided before the lookups below, so the child scan runs on any call that starts
    // with either view uncached.
    var needsInit = true
    if (aestheticTitleView != null && aestheticSubtitleView != null) {
      needsInit = false
    }

    if (aestheticTitleView == null) {
      // The cast requires the stored view to be an AestheticTextView or null; any other type
      // throws ClassCastException.
      aestheticTitleView = ActionBarContextView::class.declaredField(
        "mTitleView"
      ).get(this) as AestheticTextView?
    }
    if (aestheticSubtitleView == null) {
      aestheticSubtitleView = ActionBarContextView::class.declaredField(
        "mSubtitleView"
      ).get(this) as AestheticTextView?
    }

    if (needsInit) {
      for (i in 0 until childCount) {
        // A null child is turned into an IndexOutOfBoundsException rather than skipped.
        val child = getChildAt(i) ?: throw IndexOutOfBoundsException()
        if (child is AppCompatImageView) {
          imageViews.add(child)
        } else if (child is ActionMenuView) {
          val actionMenuView = child
          for (j in 0 until actionMenuView.childCount) {
            val actionMenuChild = actionMenuView.getChildAt(j) ?: throw IndexOutOfBoundsException()
            if (actionMenuChild is AppCompatImageView) {
              // All the menu icons
              imageViews.add(actionMenuChild)
            }
          }
        }
      }
    }

    // Colors are reapplied on every call, even when no scan was needed.
    invalidateColors()
  }

  private fun invalidateColors() {
    val config: ThemeColorScheme = ThemeManager.getInstance(context).colorTheme
    val t = Aesthetic.get()

    setBackgroundColor(config.mainAccentColorId)

    val mainTextColor = t.primaryTextColor()
    aestheticTitleView?.let {
      it.overrideTextColor = true
      it.setTextColor(mainTextColor)
    }
    aestheticSubtitleView?.let {
      it.overrideTextColor = true
      it.setTextColor(mainTextColor)
    }

    for (imageView in imageViews) {
      imageView.setColorFilter(mainTextColor, PorterDuff.Mode.SRC_ATOP)
    }

    // Overflow icons are looked up again on each call instead of being cached with the image
    // views.
    for (i in 0 until childCount) {
      val child = getChildAt(i) ?: throw IndexOutOfBoundsException()
      if (child is ActionMenuView) {
        child.overflowIcon?.setTint(mainTextColor)
      }
    }
  }

  override fun setSubtitle(subtitle: CharSequence?) {
    super.setSubtitle(subtitle)
    initViews()
  }

  override fun setTitle(title: CharSequence?) {
    super.setTitle(title)
    initViews()
  }
}
