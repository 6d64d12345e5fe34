/*
 * Runs one of several actions selected by kind; receiver, target and extra are cast to the types
 * that action expects, and a mismatch throws ClassCastException. The actions adjust scan counters,
 * re-run a search, restore equaliser state, set limiter parameters, report a page change, or write
 * playlists, composers or tracks through DAO adapters on a SQLiteConnection.
 */
package app.scanner

import android.content.Context
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleOwner
import app.library.dao.FenteBexDaoImpl
import app.library.dao.ComposerDao
import app.library.dao.TrackDao
import app.menu2.SearchMenuController
import app.scanner2.ScanSettings
import app.ui.presenter.ListPresenter
import data.model.ComposerEntity
import data.model.Track2
import dsp.DspController
import dsp.DspSettings
import dsp.LimiterHolder
import prirelor.gmmp.data.database.GMDatabase
import search.SearchEvent
import androidx.sqlite.SQLiteConnection

/**
 * Single-argument callback; [kind] selects which of the grouped actions runs.
 */
class ViewActionFunction(
    val kind: Int,
     val target: Any,
     val extra: Any
) : (Any?) -> Any? {
    /**
     * Every branch falls through to return Unit, so callers get no result from any kind.
     */
    override fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                val db = receiver as GMDatabase
                val scanSettings = target as ScanSettings
                val jobData = extra as ScannerJobData
                // Each disabled format adds its own count to cleanCount, so when both are off,
                // both counts are added. For example, with scanMP4 false and scan3GP true, only
                // the "%.mp4" count is added.
                if (!scanSettings.scanMP4) {
                    jobData.cleanCount += db.getLyricsDao().countByPrefix("%.mp4")
                }
                if (!scanSettings.scan3GP) {
                    jobData.cleanCount += db.getLyricsDao().countByPrefix("%.3gp")
                }
            }
            1 -> {
                val event = receiver as SearchEvent
                val query = event.text.toString()
                val presenter = target as SearchMenuController
                val settings = presenter.settings
                val isClosed = event.closed
                // Repeating the same text while the search is open does nothing. Closing the
                // search always stores the state and re-runs the search with false as its second
                // argument.
                if (isClosed || settings.query != query) {
                    settings.query = query
                    settings.closed = isClosed
                    presenter.searchRepository.invoke(query, !isClosed)
                }
                // Focus is cleared only on close, after the settings have been updated.
                if (isClosed) {
                    (extra as SearchView).clearFocus()
                }
            }
            2 -> {
                receiver as Boolean
                val dspController = target as DspController
                dspController.restoreEqState(extra as Context, true)
            }
            3 -> {
                val limiterVol = receiver as Int
                val holder = target as LimiterHolder
                val settings = extra as DspSettings
                // The stored maximum level is passed first and the receiver's limiter volume
                // second.
                val maxLevel = (settings.maxLevelState.value.value as Number).toInt()
                holder.dspManager.setLimiterParams(maxLevel, limiterVol)
            }
            4 -> {
                receiver as Int
                val presenter = target as ListPresenter<*, *>
                presenter.onPageChanged(extra as LifecycleOwner)
            }
            5 -> {
                val db = target as FenteBexDaoImpl
                // receiver is the SQLiteConnection to write to. extra is the list of playlists inserted in
                // one call.
                db.__insertAdapterOfMarker.insert(receiver as SQLiteConnection, extra as ArrayList<Any?>)
            }
            6 -> {
                val dao = target as ComposerDao
                // Updates every composer row in extra against the receiver SQLiteConnection.
                dao.__upsertAdapterOfComposerEntity.handleMultiple(receiver as SQLiteConnection, extra as ArrayList<ComposerEntity>)
            }
            else -> {
                val dao = target as TrackDao
                // Any kind not listed above, including negative values, lands here and passes the
                // tracks to updateAdapter.insert.
                dao.updateAdapter.insert(receiver as SQLiteConnection, extra as ArrayList<Track2>)
            }
        }
        return Unit
    }
}
