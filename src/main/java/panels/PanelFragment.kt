package panels

import android.view.View

/** A screen with a panel that can be shown or hidden. */
interface PanelFragment {
    /** Whether the panel is set to show. */
    fun isPanelVisible(): Boolean

    /** The panel's view; null while the screen has none. */
    fun panelView(): View?
}
