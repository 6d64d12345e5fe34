package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * A drawable resource read as a property of a fragment, view or context; it is loaded on the
 * first read and kept.
 */
fun <T : Any> T.bindDrawable(id: Int): ReadOnlyProperty<T, Drawable> {
    var drawable: Drawable? = null
    return ReadOnlyProperty { owner, _ ->
        drawable ?: run {
            val context: Context = when (owner) {
                is Fragment -> owner.requireContext()
                is View -> owner.context
                is Context -> owner
                else -> throw IllegalStateException("No context to load drawable $id")
            }
            AppCompatResources.getDrawable(context, id)!!.also { drawable = it }
        }
    }
}
