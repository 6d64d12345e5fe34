/*
 * Recolors the four overscroll glows of a RecyclerView through reflection. initGlowFields finds
 * the private glow fields on RecyclerView and keeps them in this object's fields.
 * setEdgeColorOnScroll reads each glow from a view and passes it to setGlowColor, which unwraps an
 * EdgeEffectCompat to its inner EdgeEffect before setting the color.
 */
package app.compat

import android.widget.EdgeEffect
import androidx.core.widget.EdgeEffectCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.findDeclaredField
import java.lang.reflect.Field

object RecyclerEdgeGlow {
  var edgeEffectField: Field? = null
  var unusedFieldB: Field? = null
  var unusedFieldC: Field? = null
  var unusedFieldD: Field? = null
  var unusedFieldE: Field? = null
  var unusedFieldF: Field? = null
  var unusedFieldG: Field? = null
  /**
   * Filled by initGlowFields by exact name match on RecyclerView's declared fields; a name that is
   * not found leaves its field null.
   */
  var topGlowField: Field? = null
  var leftGlowField: Field? = null
  var rightGlowField: Field? = null
  var bottomGlowField: Field? = null
  var unusedFieldL: Field? = null
  var unusedFieldM: Field? = null

  fun initGlowFields() {
    // Once all four are cached, only accessibility is set again; otherwise every declared field of
    // RecyclerView is scanned.
    if (topGlowField != null && leftGlowField != null && rightGlowField != null && bottomGlowField != null) {
      topGlowField?.isAccessible = true
      leftGlowField?.isAccessible = true
      rightGlowField?.isAccessible = true
      bottomGlowField?.isAccessible = true
    } else {
      for (field in RecyclerView::class.java.declaredFields) {
        when (field.name) {
          "mLeftGlow" -> {
            field.isAccessible = true
            leftGlowField = field
          }
          "mRightGlow" -> {
            field.isAccessible = true
            rightGlowField = field
          }
          "mTopGlow" -> {
            field.isAccessible = true
            topGlowField = field
          }
          "mBottomGlow" -> {
            field.isAccessible = true
            bottomGlowField = field
          }
        }
      }
    }
  }

  fun setEdgeColorOnScroll(view: RecyclerView, color: Int, listener: RecyclerView.OnScrollListener?) {
    initGlowFields()
    initGlowFields()
    // With no listener, a scroll listener is added that passes itself back in, so each scroll
    // state change reapplies the color without adding another listener.
    if (listener == null) {
      view.addOnScrollListener(
        object : RecyclerView.OnScrollListener() {
          override
          fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            RecyclerEdgeGlow.setEdgeColorOnScroll(recyclerView, color, this)
          }
        }
      )
    }
    // A null glow field makes !! throw, which is caught here, so every glow after it in this order
    // is skipped.
    try {
      RecyclerEdgeGlow.setGlowColor(color, topGlowField!!.get(view))
      RecyclerEdgeGlow.setGlowColor(color, bottomGlowField!!.get(view))
      RecyclerEdgeGlow.setGlowColor(color, leftGlowField!!.get(view))
      RecyclerEdgeGlow.setGlowColor(color, rightGlowField!!.get(view))
    } catch (_: Exception) {
    }
  }

  fun setGlowColor(color: Int, target: Any?) {
    // The lookup runs on every call and replaces edgeEffectField. A target that is not an
    // EdgeEffectCompat is cast to EdgeEffect directly, and a null target changes nothing.
    val field = try {
      findDeclaredField(EdgeEffectCompat::class, "mEdgeEffect")
    } catch (_: NoSuchFieldException) {
      null
    }
    edgeEffectField = field
    var glow = target
    if (glow is EdgeEffectCompat) {
      try {
        field!!.isAccessible = true
        glow = edgeEffectField!!.get(glow)
      } catch (_: IllegalAccessException) {
        return
      }
    }
    if (glow != null) {
      (glow as EdgeEffect).color = color
    }
  }
}
