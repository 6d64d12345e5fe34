package statusbar

import android.view.View

/** A screen that draws its own status bar background. */
interface StatusBarHost {
    fun statusBarView(): View
}
