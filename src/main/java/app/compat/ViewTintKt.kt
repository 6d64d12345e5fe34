/*
 * Builds color state lists from an accent color and applies them to Android widgets. tintView is
 * the entry point: unless ignoreInheritance is set, it routes a view to a widget-specific path.
 * Anything not matched there falls through to background tinting, which treats Button and
 * FloatingActionButton apart from plain backgrounds. tintDrawable and tintDrawableList mutate a
 * drawable before tinting and return it for the caller to set back. Below API 29 the cursor and
 * selection handles are reached through private TextView and Editor fields, and any reflection
 * failure is swallowed, leaving the widget as it was.
 */
package app.compat

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.widget.AbsSeekBar
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.TintableBackgroundView
import androidx.core.view.ViewCompat
import app.util.findDeclaredField
import app.compat.MiscUtilsKt.darkenColor
import app.compat.MiscUtilsKt.isDarkColor
import app.compat.MiscUtilsKt.opaqueColor
import app.compat.MiscUtilsKt.withAlpha
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import prirelor.gmmp.R

/**
 * isAlt picks the dark resource colors and darkens the accent by factor 1.1. isDefault picks the
 * default resource set and alpha factor 1.0 instead of 0.5 for the checked color.
 */
fun createCheckableColorList(context: Context, accentColor: Int, isDefault: Boolean, isAlt: Boolean): ColorStateList {
  var baseColor = accentColor
  if (isAlt) {
    baseColor = darkenColor(accentColor, 1.1f)
  }

  val checkedColor = withAlpha(baseColor, if (isDefault) 1.0f else 0.5f)
  val disabledColor: Int
  val uncheckedColor: Int
  if (isDefault) {
    disabledColor = ContextCompat.getColor(context, if (isAlt) R.color.checkable_disabled_default_dark else R.color.checkable_disabled_default_light)
    uncheckedColor = ContextCompat.getColor(context, if (isAlt) R.color.checkable_unchecked_default_dark else R.color.checkable_unchecked_default_light)
  } else {
    disabledColor = ContextCompat.getColor(context, if (isAlt) R.color.checkable_disabled_dark else R.color.checkable_disabled_light)
    uncheckedColor = ContextCompat.getColor(context, if (isAlt) R.color.checkable_unchecked_dark else R.color.checkable_unchecked_light)
  }

  val colors = intArrayOf(disabledColor, uncheckedColor, checkedColor, checkedColor)
  // ColorStateList takes the first row whose states all match, and a negative id means that state
  // must be absent, so row order decides the result. Example: a view holding 16842910 and 16842912
  // but not 16843518 fails the first row because 16842910 is present. It fails the second because
  // 16842912 is present and the third because 16843518 is missing, so it gets checkedColor from
  // the fourth.
  val states = arrayOf(
    intArrayOf(-16842910),
    intArrayOf(16842910, -16843518, -16842912),
    intArrayOf(16842910, 16843518),
    intArrayOf(16842910, 16842912)
  )
  return ColorStateList(states, colors)
}

/**
 * Two rows: disabledColor where 16842910 is absent, norm where it is present.
 */
fun createColorStateList(norm: Int, disabledColor: Int): ColorStateList {
  return ColorStateList(
    arrayOf(intArrayOf(-16842910), intArrayOf(16842910)),
    intArrayOf(disabledColor, norm)
  )
}

fun tintCursor(text: EditText, tintColor: Int) {
  try {
    // Below API 29 the cursor resource id is read from a private TextView field. The drawable is
    // loaded and tinted, then written into a private field of the TextView's Editor.
    if (Build.VERSION.SDK_INT < 29) {
      val cursorDrawable =
        findDeclaredField(TextView::class, "mCursorDrawableRes").getInt(text);
      val editor = findDeclaredField(TextView::class, "mEditor").get(text)
      val drawableForCursorField = findDeclaredField(
        editor.javaClass.kotlin,
        "mDrawableForCursor", "mCursorDrawable"
      )
      // When the field is an array, each of the two slots gets its own loaded and tinted drawable.
      // Otherwise the field holds a single tinted drawable.
      if (drawableForCursorField.type.isArray) {
        drawableForCursorField.set(
          editor,
          arrayOf(
            tintDrawable(
              ContextCompat.getDrawable(text.context, cursorDrawable), tintColor
            ),
            tintDrawable(
              ContextCompat.getDrawable(text.context, cursorDrawable), tintColor
            )
          )
        )
      } else {
        drawableForCursorField.set(
          editor,
          tintDrawable(ContextCompat.getDrawable(text.context, cursorDrawable), tintColor)
        )
      }
    } else {
      // From API 29 the public cursor drawable is tinted in place of reflection; a view without
      // one is left unchanged.
      val cursorDrawable = text.textCursorDrawable
      if (cursorDrawable != null) {
        val tintedDrawable = tintDrawable(cursorDrawable, tintColor)
        if (tintedDrawable != null) {
          text.textCursorDrawable = tintedDrawable
        }
      }
    }
  } catch (_: Exception) {
  }
}

/**
 * Thumb, progress and secondary progress share one list: the accent while enabled, a resource
 * color otherwise. The progress background gets it only when includeBackground is true, and
 * tintView always passes false.
 */
fun tintSeekBar(seekBar: AbsSeekBar, color: Int, isDefault: Boolean, includeBackground: Boolean) {
  val colorStateList: ColorStateList =
    createColorStateList(
      color, ContextCompat.getColor(
        seekBar.context, if (isDefault) R.color.tint_control_disabled_default else R.color.tint_control_disabled
      )
    )
  seekBar.thumbTintList = colorStateList
  seekBar.progressTintList = colorStateList
  seekBar.secondaryProgressTintList = colorStateList
  if (includeBackground) {
    seekBar.progressBackgroundTintList = colorStateList
  }
}

/**
 * Rows in order: the tint_control_disabled color without 16842910, then the tint_control_normal
 * color with 16842910 but without 16842912, then the accent with both.
 */
fun tintCheckBox(checkBox: CheckBox, accentColor: Int, isDefault: Boolean) {
  val colors = intArrayOf(
    ContextCompat.getColor(
      checkBox.context, if (isDefault) R.color.tint_control_disabled_default else R.color.tint_control_disabled
    ),
    ContextCompat.getColor(
      checkBox.context, if (isDefault) R.color.tint_control_normal_dark else R.color.tint_control_normal_light
    ),
    accentColor
  )
  val states = arrayOf(
    intArrayOf(-16842910),
    intArrayOf(16842910, -16842912),
    intArrayOf(16842910, 16842912)
  )
  checkBox.buttonTintList = ColorStateList(states, colors)
}

/**
 * Same three-row table as tintCheckBox, except that the first color goes through opaqueColor.
 */
fun tintRadioButton(radioButton: RadioButton, accentColor: Int, isDefault: Boolean) {
  val color1: Int = ContextCompat.getColor(
    radioButton.context, if (isDefault) R.color.tint_control_disabled_default else R.color.tint_control_disabled
  )
  val color2 =
    ContextCompat.getColor(
      radioButton.context, if (isDefault) R.color.tint_control_normal_dark else R.color.tint_control_normal_light
    )
  val colors = IntArray(3)
  val states = arrayOf(
    intArrayOf(-16842910),
    intArrayOf(16842910, -16842912),
    intArrayOf(16842910, 16842912)
  )
  colors[0] = opaqueColor(color1)
  colors[1] = color2
  colors[2] = accentColor
  radioButton.buttonTintList = ColorStateList(states, colors)
}

/**
 * The track passes isDefault false, so its checked color uses alpha factor 0.5, while the thumb
 * passes true and uses 1.0. A missing track or thumb drawable is skipped.
 */
fun tintSwitch(switchCompat: SwitchCompat, accentColor: Int, isAlt: Boolean) {
  if (switchCompat.trackDrawable != null) {
    switchCompat.trackDrawable = tintDrawableList(
      switchCompat.trackDrawable,
      createCheckableColorList(switchCompat.context, accentColor, false, isAlt)
    )
  }
  if (switchCompat.thumbDrawable != null) {
    switchCompat.thumbDrawable = tintDrawableList(
      switchCompat.thumbDrawable,
      createCheckableColorList(switchCompat.context, accentColor, true, isAlt)
    )
  }
}

fun tintView(
  view: View,
  accentColor: Int,
  ignoreInheritance: Boolean,
  isAlt: Boolean
) {
  // Set when the view is not one of the specially handled widgets, so only its background gets tinted
  var tintBackground = ignoreInheritance
  // Branch order matters where types are subclasses of earlier ones: SeekBar is tested before
  // ProgressBar. A FloatingActionButton, being an ImageView, lands in the ImageView branch here
  // and reaches the FAB code below only when ignoreInheritance is true.
  if (!ignoreInheritance) {
    if (view is RadioButton) {
      tintRadioButton(view, accentColor, isAlt)
    } else if (view is SeekBar) {
      tintSeekBar(view, accentColor, isAlt, false)
    } else if (view is ProgressBar) {
      val tintList = ColorStateList.valueOf(accentColor)
      view.progressTintList = tintList
      view.secondaryProgressTintList = tintList
      view.indeterminateTintList = tintList
    } else if (view is EditText) {
      val disabledColor: Int = ContextCompat.getColor(
        view.context, if (isAlt) R.color.tint_text_disabled_dark else R.color.tint_text_disabled_light
      )
      val normalColor: Int = ContextCompat.getColor(
        view.context, if (isAlt) R.color.tint_control_normal_dark else R.color.tint_control_normal_light
      )
      val colors = intArrayOf(disabledColor, normalColor, accentColor)
      val defaultState = intArrayOf()
      // The empty last row matches any state. Example: a view holding 16842910 and 16842908 fails
      // the middle row, which needs 16842908 absent, and takes accentColor from the empty row.
      val states = arrayOf(intArrayOf(-16842910), intArrayOf(16842910, -16842919, -16842908), defaultState)
      val backgroundTint = ColorStateList(states, colors)
      // Views implementing TintableBackgroundView get the tint through ViewCompat; others use the
      // framework backgroundTintList setter.
      if (view is TintableBackgroundView) {
        ViewCompat.setBackgroundTintList(view, backgroundTint)
      } else {
        view.backgroundTintList = backgroundTint
      }

      view.highlightColor = withAlpha(accentColor, 0.66f)
      tintCursor(view, accentColor)

      try {
        // From API 29 each of the three public handle drawables that exists is replaced by its
        // mutated, tinted form.
        if (Build.VERSION.SDK_INT >= 29) {
          val selectHandleLeft: Drawable? = view.textSelectHandleLeft
          if (selectHandleLeft != null) {
            val tinted = tintDrawable(selectHandleLeft, accentColor)
            if (tinted != null) {
              view.textSelectHandleLeft = tinted
            }
          }

          val selectHandleRight: Drawable? = view.textSelectHandleRight
          if (selectHandleRight != null) {
            val tinted = tintDrawable(selectHandleRight, accentColor)
            if (tinted != null) {
              view.textSelectHandleRight = tinted
            }
          }

          val selectHandle: Drawable? = view.textSelectHandle
          if (selectHandle != null) {
            val tinted = tintDrawable(selectHandle, accentColor)
            if (tinted != null) {
              view.textSelectHandle = tinted
            }
          }
        } else {
          // The three arrays are parallel: index i pairs an Editor drawable field with the
          // TextView field holding its resource id. When the Editor field is still empty, the
          // drawable is loaded from that id. The tinted result is written back to the Editor, and
          // an exception on one handle skips the rest.
          val editor = findDeclaredField(TextView::class, "mEditor").get(view)
          val handleFieldNames = arrayOf("mSelectHandleLeft", "mSelectHandleRight", "mSelectHandleCenter")
          val handleResNames = arrayOf("mTextSelectHandleLeftRes", "mTextSelectHandleRightRes", "mTextSelectHandleRes")

          for (index in 0..2) {
            val handleField = findDeclaredField(editor.javaClass.kotlin, handleFieldNames[index])
            var handle = handleField.get(editor) as? Drawable
            if (handle == null) {
              handle = ContextCompat.getDrawable(
                view.context, findDeclaredField(TextView::class, handleResNames[index]).getInt(view)
              )
            }

            if (handle != null) {
              handleField.set(editor, tintDrawable(handle, accentColor))
            }
          }
        }
      } catch (_: Exception) {
      }
    } else if (view is CheckBox) {
      tintCheckBox(view, accentColor, isAlt)
    } else if (view is ImageView) {
      view.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
    } else if (view is SwitchCompat) {
      tintSwitch(view, accentColor, isAlt)
    } else if (view is AppCompatCheckedTextView) {
      val checkTint = createCheckableColorList(view.context, accentColor, false, isAlt)
      if (Build.VERSION.SDK_INT >= 24) {
        view.compoundDrawableTintList = checkTint
      } else {
        view.supportCompoundDrawablesTintList = checkTint
      }
    } else {
      tintBackground = true
    }

    // Only views handled by a widget branch get here. A RippleDrawable background gets the ripple
    // resource color when neither 16843518 nor 16842912 is present, and the accent with alpha
    // factor 0.4 otherwise.
    if (!tintBackground && view.background is RippleDrawable) {
      val rippleBackground = view.background as RippleDrawable
      val rippleBase: Int = ContextCompat.getColor(
        view.context, if (isAlt) R.color.ripple_dark else R.color.ripple_light
      )
      val rippleAccent = withAlpha(accentColor, 0.4f)
      val colors2 = intArrayOf(rippleBase, rippleAccent, rippleAccent)
      val states2 = arrayOf(
        intArrayOf(-16843518, -16842912),
        intArrayOf(16843518),
        intArrayOf(16842912)
      )
      rippleBackground.setColor(ColorStateList(states2, colors2))
    }
  }

  // Reached for unmatched views and whenever ignoreInheritance is true. For buttons,
  // isDarkColor(accentColor) picks ripple_light and tint_text_on_dark for a dark accent, and the
  // other pair otherwise.
  if (tintBackground) {
    val isFab = view is FloatingActionButton
    val csl: ColorStateList
    if (isFab || view is Button) {
      val isDarkColor = isDarkColor(accentColor)
      val color1 = ContextCompat.getColor(
        view.context,
        if (isAlt) R.color.tint_button_disabled_dark else R.color.tint_button_disabled_light
      )
      val emphasisColor = darkenColor(accentColor, 1.1f)
      val emphasisDark = darkenColor(accentColor, 0.9f)
      val rippleColor = ContextCompat.getColor(
        view.context,
        if (isDarkColor) R.color.ripple_light else R.color.ripple_dark
      )
      val textBase = ContextCompat.getColor(
        view.context,
        if (isDarkColor) R.color.tint_text_on_dark else R.color.tint_text_on_light
      )

      // A Button gets a two-row background list (color1 when disabled, the accent otherwise), a
      // single ripple color and a two-row text color list.
      if (view is Button) {
        csl = createColorStateList(accentColor, color1)
        val ripple = view.background
        if (ripple is RippleDrawable) {
          ripple.setColor(ColorStateList.valueOf(rippleColor))
        }

        view.setTextColor(
          createColorStateList(
            textBase, ContextCompat.getColor(
              view.context, if (isAlt) R.color.tint_button_text_disabled_dark else R.color.tint_button_text_disabled_light
            )
          )
        )
      } else {
        if (view is FloatingActionButton) {
          // Uses emphasisColor while 16842919 is present and the accent otherwise, and tints the
          // icon with textBase. The early return skips the shared background tinting below.
          val states = arrayOf(intArrayOf(-16842919), intArrayOf(16842919))
          val colors = intArrayOf(accentColor, emphasisColor)
          val fabTint = ColorStateList(states, colors)

          view.setRippleColor(rippleColor)
          view.backgroundTintList = fabTint
          if (view.drawable != null) {
            view.setImageDrawable(tintDrawable(view.drawable, textBase))
          }

          return
        }

        val states = arrayOf(
          intArrayOf(-16842910),
          intArrayOf(16842910),
          intArrayOf(16842910, 16842919),
          intArrayOf(16842910, 16843518),
          intArrayOf(16842910, 16842912)
        )
        val colors = intArrayOf(color1, accentColor, emphasisColor, emphasisDark, emphasisDark)
        csl = ColorStateList(states, colors)
      }

      val background: Drawable? = view.background
      if (background != null) {
        view.background = tintDrawableList(background, csl)
      }

      if (view is TextView && view !is Button) {
        val disabledTextColor: Int = ContextCompat.getColor(
          view.context, if (isDarkColor) R.color.tint_text_disabled_light else R.color.tint_text_disabled_dark
        )
        view.setTextColor(createColorStateList(textBase, disabledTextColor))
      }
    } else {
      val background: Drawable? = view.background
      if (background != null) {
        // A TextInputEditText keeps its background drawable and gets an SRC_IN color filter. Any
        // other view's background is replaced by the mutated drawable tinted with the accent.
        if (view is TextInputEditText) {
          background.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
        } else {
          view.background = tintDrawable(background, accentColor)
        }
      }
    }
  }

}

/**
 * Returns null for a null drawable. Otherwise it mutates the drawable so the tint does not reach
 * drawables sharing its state, sets SRC_IN mode and the tint, and returns the mutated drawable,
 * which callers set back on the view.
 */
fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
  val mutableDrawable = drawable?.mutate() ?: return null
  mutableDrawable.setTintMode(PorterDuff.Mode.SRC_IN)
  mutableDrawable.setTint(color)
  return mutableDrawable
}

/**
 * Like tintDrawable, but applies a whole ColorStateList and leaves the tint mode unchanged.
 */
fun tintDrawableList(drawable: Drawable?, colorStateList: ColorStateList?): Drawable? {
  val mutableDrawable = drawable?.mutate() ?: return null
  mutableDrawable.setTintList(colorStateList)
  return mutableDrawable
}
