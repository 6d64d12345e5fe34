package fragments

import androidx.fragment.app.Fragment

/** Fragment helpers. */
class FragmentUtils {
    companion object {
        /**
         * The fragment that handles the menu of [fragment]: the content fragment a toolbar screen
         * (such as NavigationFragment, whose content is a SettingsFragment) shows as its child;
         * without one, the fragment it is nested in, or null for a top-level fragment.
         */
        @JvmStatic
        fun getParent(fragment: Fragment): Fragment? {
            if (fragment.isAdded) {
                fragment.childFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }?.let { return it }
            }
            return fragment.parentFragment
        }
    }
}
