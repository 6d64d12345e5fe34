package app.menu5

import prirelor.gmmp.R
import app.playback.PlaybackHandler
import android.content.Context
import android.os.Bundle
import android.view.Menu
import app.event.CountEvent
import app.player4.YearDetailFragment
import app.viewmodel.BaseAdViewModel

/**
 * Passes an empty Bundle to the parent when state is null, so the parent constructor always
 * receives a non-null Bundle.
 */
class MenuScreen(c: Context , state: Bundle?): YearDetailFragment(c,state ?: Bundle()) {

    /**
     * Grid mode picks the grid layout resource; otherwise the list layout is used.
     */
    override val layoutResId get() = if(isGridLayout()) R.layout.fragment_menu5_grid else R.layout.fragment_menu5
    override fun onViewSet() {
        // Returns without registering the handler when no view exists yet.
        val v = view ?: return
        registerItem(BaseAdViewModel::class, PlaybackHandler(v))
    }

    override fun filterMenu(menu: Menu) {
        // Hides move-to-top only when the count is zero; otherwise its visibility is left as it
        // was.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.menu_move_to_top)?.isVisible = false
        }
        // In grid layout these five items are hidden; in list layout they are shown.
        menu.findItem(R.id.menu_ascending)?.isVisible = !isGridLayout()
        menu.findItem(R.id.menu_descending)?.isVisible = !isGridLayout()
        menu.findItem(R.id.menu_shuffle)?.isVisible = !isGridLayout()
        menu.findItem(R.id.menu_bookmark)?.isVisible = !isGridLayout()
        menu.findItem(R.id.menu_create_folder)?.isVisible = !isGridLayout()
    }

    /**
     * Always reports false, whatever the selection state.
     */
    override fun isNotInSelectMode(): Boolean = false
}
