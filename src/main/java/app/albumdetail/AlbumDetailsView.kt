package app.albumdetail

import android.view.View
import app.composer.PanelMenuHost

/** The album artist details screen: the detail header (MainView), its menus (those of the page on show) and the tab strip. */
interface AlbumDetailsView : MainView, PanelMenuHost {
    /** The tabs above the pages; null while the layout has none. */
    fun tabStrip(): View?
}
