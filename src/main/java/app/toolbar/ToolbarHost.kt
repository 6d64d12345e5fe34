package app.toolbar

import android.view.View
import androidx.fragment.app.FragmentManager

/**
 * A screen that shows one content fragment under its own toolbar, app bar and progress bar
 * (app.screen.BaseToolbarFragment): its presenter shows and hides the progress there.
 */
interface ToolbarHost {
    /** The view that scrolls the toolbar away (the app bar's scrolling child). */
    val toolbarScrollView: View

    /** The status bar background behind the toolbar. */
    val mainStatusBar: View

    /** The manager of the content fragment. */
    val contentFragmentManager: FragmentManager

    fun getToolbarView(): View

    /** Whether the screen lists items that can be browsed into. */
    fun isBrowsable(): Boolean

    /** Called after the layout is set up again; true when the screen handled it. */
    fun onLayoutReset(): Boolean

    /** Shows the progress bar, spinning or not. */
    fun isIndeterminate(indeterminate: Boolean)

    fun hideProgressBar()

    /** Hides any progress the presenter started (the screen decides what that means). */
    fun hideProgress()

    /** Forgets the tag of the fragment whose menu is shown. */
    fun clearFragmentTag()
}
