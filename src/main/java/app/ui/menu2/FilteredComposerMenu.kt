package app.ui.menu2

import album2.AlbumViewHolder
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import app.events.EventSubscriber
import app.filter.MediaFilter
import app.helpers.MediaQueries
import app.logging.logDebug
import app.media3.MediaActions
import app.nav.screens.ComposerDetailsScreen
import app.util5.AppUtils
import app.views.ButtonHolder
import app.views.PositionCheckable
import settings.AppPreferences

/**
 * The actions of a composer row in a (filtered) composer list: a tap opens the composer's details
 * with the list's filter; a track action of its menu plays or queues the composer's tracks, in the
 * composer details' sort.
 */
class FilteredComposerMenu(val filter: MediaFilter) : TrackSelectMenuBase() {

    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? AlbumViewHolder)?.item ?: return false
        val index = indexOfMenuItem(menuItem)
        if (index == -1) return false
        val preferences = AppPreferences.sharedPreferences()
        val sortMode = preferences.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = preferences.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredAlbumListState_sortModifier", 0)
        val query = MediaQueries.queryGenres(item, context, filter, sortMode, isDescending, sortModifier)
        MediaActions.logMediaAction(index, item.name)
        MediaActions.postResult(query, index, sortMode)
        return true
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? AlbumViewHolder)?.item ?: return false
        logDebug(this, item.name)
        val params = Bundle()
        params.putLong("_id", item.id)
        params.putString("composer", item.name)
        AppUtils.writeFilter(params, filter, "filter_type")
        EventSubscriber.post(ComposerDetailsScreen().also { it.arguments = params })
        return true
    }
}
