package drawables

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** Tints the drawable (its own mutated state) with [color]; null stays null. */
fun Drawable?.tint(color: Int): Drawable? {
    val drawable = this?.mutate() ?: return null
    DrawableCompat.setTint(drawable, color)
    return drawable
}
