package helpers

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** A drawable of the fragment's resources, loaded on first use (the fragment must be attached). */
fun Fragment.createFirstCache(drawableRes: Int): Lazy<Drawable> =
    lazy(LazyThreadSafetyMode.NONE) { ContextCompat.getDrawable(requireContext(), drawableRes)!! }

/** A dimension (pixels) of the fragment's resources, read on first use. */
fun Fragment.createSecondCache(dimenRes: Int): Lazy<Float> =
    lazy(LazyThreadSafetyMode.NONE) { resources.getDimension(dimenRes) }
