package app.results

import androidx.fragment.app.FragmentManager

/** The fragment manager a headless fragment is added to. */
class FragmentManagerHolder(@JvmField val fragmentManager: FragmentManager)
