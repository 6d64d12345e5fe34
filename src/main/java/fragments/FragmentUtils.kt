package fragments

import androidx.fragment.app.Fragment

/** Fragment helpers. */
class FragmentUtils {
    companion object {
        /** The fragment the given one is nested in, or null for a top-level fragment. */
        @JvmStatic
        fun getParent(fragment: Fragment): Fragment? = fragment.parentFragment
    }
}
