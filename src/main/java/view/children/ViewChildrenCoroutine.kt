package view.children

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

// Yields the view itself, then every view below it.
fun viewTree(view: View): Sequence<View> = sequence {
    yield(view)
    // Only ViewGroups have children to walk; other views yield just themselves.
    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
