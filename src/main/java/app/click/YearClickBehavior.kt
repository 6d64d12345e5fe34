package app.click

import android.content.Context
import android.view.MenuItem
import app.filter.MediaFilter
import app.media.BaseFilter
import app.media3.MediaActions
import app.menu4.SelectionActionMode
import app.ui.base.SelectionHost
import prirelor.gmmp.R
import settings.AppPreferences

/**
 * Selection actions of the year list: each selected year, decade or range of years has its tracks
 * played or queued under the list's library filter, in the year details' sort.
 */
class YearClickBehavior(context: Context, host: SelectionHost, val filter: MediaFilter)
    : SelectionActionMode<BaseFilter>(R.menu.fragment_album_details_selection, context, host) {

    override fun handleAction(item: MenuItem, list: ArrayList<BaseFilter>): Boolean {
        val action = getPositionForMenuItem(item)
        if (action == -1) return false
        val preferences = AppPreferences.sharedPreferences()
        val sortMode = preferences.getInt("filteredTrackListState_sortMode", 3)
        val isDescending = preferences.getBoolean("filteredTrackListState_isDescending", false)
        val sortModifier = preferences.getInt("filteredTrackListState_sortModifier", 0)
        for (year in list) {
            MediaActions.dispatchSongAction(context, year, filter, action, sortMode, isDescending, sortModifier)
        }
        return true
    }
}
