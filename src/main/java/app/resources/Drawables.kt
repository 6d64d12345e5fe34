package app.resources

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

/**
 * The drawable [resId], loaded from the fragment's context on first use (the fragment must be
 * attached by then).
 */
fun Fragment.itemInfo(@DrawableRes resId: Int): Lazy<Drawable> =
    lazy(LazyThreadSafetyMode.NONE) {
        checkNotNull(AppCompatResources.getDrawable(requireContext(), resId)) { "No drawable $resId" }
    }
