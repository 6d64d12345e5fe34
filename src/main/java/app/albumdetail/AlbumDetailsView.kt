package app.albumdetail

import android.view.View
import app.container.MenuHost

/** The album artist details screen: the detail header (MainView), its menus and the tab strip. */
interface AlbumDetailsView : MainView, MenuHost {
    /** The tabs above the pages; null while the layout has none. */
    fun tabStrip(): View?
}
