package app.views

import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.Continuation

/** Yields a view and then every view below it, depth first, as they are read. */
class DescendantsGenerator(@JvmField val view: View, @JvmField val completion: Continuation<Any?>?) {
    fun asSequence(): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                yieldAll(DescendantsGenerator(view.getChildAt(index), null).asSequence())
            }
        }
    }
}
