package app.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Supplies one of [fragment]'s fragment managers, read when first asked for (the fragment must be
 * attached by then). [kind] 2 is the manager of the fragment's own children, the one a host
 * fragment adds the screen it shows to.
 */
class FragmentManagerSupplier(private val fragment: Fragment, private val kind: Int) : () -> FragmentManager {
    override fun invoke(): FragmentManager = when (kind) {
        2 -> fragment.childFragmentManager
        else -> throw IllegalArgumentException("Unknown fragment manager kind $kind")
    }
}
