package quicknav

import android.content.Context

/** A screen that shows the quick navigation buttons. */
interface QuickNavTarget {
    fun attachQuickNav(context: Context)
    fun setQuickNav(quickNav: Any?)
}
