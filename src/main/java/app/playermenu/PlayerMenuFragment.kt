/*
 * Adjusts a genre-details screen's options menu and picks its layout. When CountEvent reports a
 * count of zero, the add-all-to-queue item is hidden. In grid layout, six list actions are also
 * hidden. Once the view is set, a PlaybackHandler built from the preset listener is registered
 * under BaseAdViewModel, but only when a listener exists.
 */
package app.playermenu

import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import android.view.Menu
import app.viewmodel.BaseAdViewModel
import app.event.CountEvent
import app.genredetails.GenreDetailsFragment
import app.playback.PlaybackHandler

class PlayerMenuFragment(context: Context, intent: Bundle?) : GenreDetailsFragment(context, intent)
{
    override fun updateMenu(menu: Menu)
    {
        // Each findItem result is null-checked, so a menu without one of these ids is left
        // unchanged.
        if (CountEvent.getCount() == 0)
        {
            menu.findItem(R.id.action_add_all_to_queue)?.let { it.isVisible = false }
        }

        // Unlike the item above, these six are set both ways: they are visible in list layout and
        // hidden in grid layout, so a layout switch restores them.
        menu.findItem(R.id.action_shuffle_all)
                ?.let { it.isVisible = !isGridLayout }
        menu.findItem(R.id.action_resume_play)
                ?.let { it.isVisible = !isGridLayout }
        menu.findItem(R.id.action_add_all_to_playlist)
                ?.let { it.isVisible = !isGridLayout }
        menu.findItem(R.id.action_delete_all)
                ?.let { it.isVisible = !isGridLayout }
        menu.findItem(R.id.action_add_to_playing_queue)
                ?.let { it.isVisible = !isGridLayout }
        menu.findItem(R.id.action_remember_bookmark)
                ?.let { it.isVisible = !isGridLayout }
    }

    override fun onViewSet()
    {
        presetListener?.let{ registerItem(BaseAdViewModel::class, PlaybackHandler(it)) }
    }

    /**
     * Evaluated on each read, so it follows the current isGridLayout value.
     */
    override val layoutResId: Int
        get() = if (isGridLayout) R.layout.fragment_playermenu_grid else R.layout.fragment_playermenu_list
    override val usesListLayout: Boolean = false
}
