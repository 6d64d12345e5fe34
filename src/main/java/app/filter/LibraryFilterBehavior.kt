package app.filter

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import app.events.EventSubscriber
import app.media.BaseFilter
import app.media3.MediaActions
import app.nav.screens.YearDetailsScreen
import app.player.MetadataLineViewHolder
import app.ui.menu2.TrackSelectMenuBase
import app.util5.AppUtils
import app.views.ButtonHolder
import app.views.PositionCheckable
import com.google.gson.Gson
import settings.AppPreferences

/**
 * The actions of a row of the year list (a single year, a decade or a range of years) under the
 * list's library filter: a tap opens the year's details with the filter; a track action of its
 * menu plays or queues the year's tracks in the year details' sort.
 */
class LibraryFilterBehavior(val filter: MediaFilter) : TrackSelectMenuBase() {

    override fun onMenuItemSelected(context: Context, holder: ButtonHolder, menuItem: MenuItem): Boolean {
        val item = (holder as? MetadataLineViewHolder)?.item as? BaseFilter ?: return false
        val index = indexOfMenuItem(menuItem)
        if (index == -1) return false
        val preferences = AppPreferences.sharedPreferences()
        val sortMode = preferences.getInt("filteredTrackListState_sortMode", 3)
        val isDescending = preferences.getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredTrackListState_sortModifier", 0)
        MediaActions.dispatchSongAction(context, item, filter, index, sortMode, isDescending, sortModifier)
        return true
    }

    override fun onItemPrimaryAction(context: Context, holder: PositionCheckable): Boolean {
        val item = (holder as? MetadataLineViewHolder)?.item as? BaseFilter ?: return false
        // The arguments the year details read: the filter's type name picks the class its JSON is
        // read back into.
        val params = Bundle()
        params.putString("yearType", item.getTypeName())
        params.putString("track_year", Gson().toJson(item))
        AppUtils.writeFilter(params, filter, "filter_type")
        EventSubscriber.post(YearDetailsScreen().also { it.arguments = params })
        return true
    }
}
