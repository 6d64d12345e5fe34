/*
 * Turns one callback call into one of several app actions, picked by kind. Kinds 0 to 11 each have
 * their own branch, and any other kind falls to the effects branch. Each branch casts the
 * argument, target and payload to the types it needs, so a wrong pairing fails with a
 * ClassCastException. The branches cover seek-bar events, album header and metadata updates,
 * gesture and audio settings, track-list loading, and database work on a SQLiteConnection. Every
 * branch returns Unit except kind 7, which returns the list of Folder rows it read.
 */
package app.dispatch4

import app.callbacks.EqualizerCallback
import app.cast2.AudioPlayerController
import app.cast2.PlayerStateHolder
import app.cast2.CastPlayer2
import androidx.sqlite.SQLiteConnection
import app.albumdetail.AlbumDetailFragment
import app.albumdetail.DetailViewModel
import app.albumdetail.dispatchLoad
import app.album.details.AlbumDetailsFragment2
import app.effects.EffectsFragment
import app.events.ChangeEvent
import app.events.ProgressChangeEvent
import app.events.SeekEndEvent
import app.events.SeekStartEvent
import app.helpers.MainThreadHandler
import app.library.dao.BelreTixDaoImpl
import app.library.dao.GenreDaoImpl
import app.library.dao.QueueDaoImpl
import app.norrolix.ResourceEncoder
import app.list.SectionModel
import app.list.SectionView
import app.media.Episode
import app.media.Folder
import app.nowplaying.NowPlayingPresenter
import app.player3.GestureController
import app.player3.MediaView2 as PlayerSeekBar
import androidx.room.RoomRawQuery as QuerySpec
import sections.SectionIndexer
import app.selection.PathLoader
import app.settings.items.DualRangeItem
import text.StringUtils
import app.tracklist.TrackListState as TrackListModel
import app.tracklist.TrackListPresenter
import app.util.AppUtils
import app.util2.DataUtils
import app.collections.ArrayUtils
import app.collections.ListUtils
import app.widgets.ListItem
import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import data.model.QueueItem
import data.model.Release
import dsp.LimiterHolder
import dsp.PreferenceHolder
import prirelor.gmmp.audioengine.AudioPlayer
import optional.Preference2

/**
 * Implements (Any?) -> Any?, so a single instance can be handed to any API that expects a
 * one-argument function.
 */
class StateDispatcher(val kind: Int, val target: Any, val payload: Any) : (Any?) -> Any? {
    // kind selects the invoke body; target and payload are cast at use to what that body needs.
    override fun invoke(o: Any?): Any? {
        // Every branch returns or throws, so nothing runs after the when.
        when (kind) {
            0 -> {
                val c = o as ChangeEvent
                val host: SeekBarHost = target as PlayerSeekBar
                val presenter = payload as NowPlayingPresenter
                // The dragging flag is set on the host before the presenter sees the start event.
                if (c is SeekStartEvent) {
                    host.isDragging = true
                    presenter.handlePlaybackEvent(c)
                    return Unit
                }
                if (c is SeekEndEvent) {
                    // The host is not changed at once on seek end: a runnable built from it is
                    // posted to the main handler 250 ms later, while the presenter gets the event
                    // right away.
                    val dragRunnable = DispatchRunnable(host, 0)
                    (MainThreadHandler.mainHandler.value as Handler).postDelayed(dragRunnable, 250L)
                    presenter.handlePlaybackEvent(c)
                    return Unit
                }
                if (c is ProgressChangeEvent) {
                    // Progress changes not made by the user are dropped entirely; user changes go
                    // to the presenter first, then to the host.
                    if (c.fromUser) {
                        presenter.handlePlaybackEvent(c)
                        host.setCallback(c)
                    }
                    return Unit
                }
                // Any ChangeEvent that is not a seek start, seek end or progress change ends here.
                throw NoWhenBranchMatchedException()
            }
            1 -> {
                // Metadata lines: target is the fragment, payload is passed on to subscribeToTracks.
                val s1 = o as String
                // A blank string takes the reset path below; any other string is treated as new
                // metadata.
                val z = StringUtils.isBlank(s1)
                val f = target as AlbumDetailsFragment2
                if (!z) {
                    // The flag is set even when the lines turn out unchanged, so a later blank
                    // string still triggers a reset.
                    f.state.isUpdating = true
                    val q = ListItem(12)
                    q.applyFormat(s1, false)
                    val y1 = f.state
                    // Only the unexpanded item (format flag false) is compared with the current
                    // first track, so the same string twice causes no reload; tracks must be
                    // non-null and non-empty or this line throws.
                    if (!q.equals(y1.tracks!![0])) {
                        AppUtils.logDebug(f, "Updating metadata lines model")
                        val q2 = ListItem(12)
                        q2.applyFormat(s1, true)
                        // The new model holds three entries: the plain line, the expanded line
                        // (flag true), and the fragment's subtitle.
                        y1.tracks = ArrayUtils.toList(arrayOf<ListItem>(q, q2, f.buildSubtitle()))
                        f.refreshTracks()
                        f.loadTracks(true)
                    }
                } else {
                    val y1 = f.state
                    // A reset only happens after an update set the flag, so repeated blank strings
                    // do nothing.
                    if (y1.isUpdating) {
                        y1.isUpdating = false
                        AppUtils.logDebug(f, "Resetting metadata lines model")
                        f.buildItemList()
                        f.refreshTracks()
                        f.loadTracks(true)
                    }
                }
                // Subscription runs on every call, whichever path was taken above.
                f.subscribeToTracks(payload as LifecycleOwner)
                return Unit
            }
            2 -> {
                // Takes over the first episode's description and reloads the header when it changed.
                val episodes = o as List<*>
                // An empty list yields null and the branch does nothing.
                val ep = ListUtils.firstOrNull(episodes) as Episode?
                if (ep != null) {
                    val desc = ep.description
                    val vm = target as DetailViewModel
                    // The header is reloaded only when the description actually changed.
                    if (desc != vm.item.description) {
                        vm.item.description = ep.description
                        val f = payload as AlbumDetailFragment
                        val h = f.filterMenuHelper
                        // With a null helper the test passes but the null check just after stops
                        // the load, so loading needs a helper that reports the header as shown.
                        if (h == null || h.shouldShowHeader()) {
                            val h2 = f.filterMenuHelper
                            if (h2 != null) {
                                h2.dispatchLoad(vm.item, true)
                            }
                        }
                    }
                }
                return Unit
            }
            3 -> {
                // Runs the callback only when the gesture set was updated.
                val key = o as String
                // The return value of updateGestureSet decides whether the callback runs.
                if (GestureController.GestureHelper.updateGestureSet(target as GestureController, key)) {
                    (payload as () -> Unit).invoke()
                }
                return Unit
            }
            4 -> {
                // Balance applies while the switch is on, 0.0 when it is off.
                val isOn = o as Boolean
                // The preference is read on every call, so the balance used is the one stored now,
                // not the one stored when this dispatcher was built.
                val pref = (payload as PreferenceHolder).preference.value as Preference2<*>
                // Going through float first gives float precision: a stored 0.1 becomes
                // 0.10000000149011612.
                val balance = (pref.getValue() as Number).toFloat().toDouble()
                val dsp = (target as LimiterHolder).dspManager
                // Turning the switch off sets the balance to 0.0 and leaves the stored preference
                // untouched.
                if (isOn) dsp.setBalance(balance) else dsp.setBalance(0.0)
                return Unit
            }
            5 -> {
                // Takes the items only while none are cached, then hands them to the view.
                val triple = o as Triple<*, *, *>
                val items2 = triple.first as List<*>
                val headers = triple.second as SectionIndexer
                // The third element may be any Number; it is truncated to an Int position.
                val pos = (triple.third as Number).toInt()
                val model = (target as TrackListModel) as SectionModel<Any?>
                val existing = model.items
                // Items are taken only when the model holds none, so results arriving after the
                // first set are not applied.
                if (existing == null || existing.isEmpty()) {
                    model.items = items2
                    model.headers = headers
                    val p = payload as TrackListPresenter
                    // With no view attached, the model is still filled and the view gets the items
                    // once it asks for them.
                    val sectionView = p.view as SectionView<Any?>?
                    if (sectionView != null) {
                        sectionView.setItems(ListUtils.copyOf(items2))
                        // The indexer comes back from the model, so it is the one set just above.
                        sectionView.setSectionIndexer(model.headers)
                        (sectionView as PathLoader).onItemChanged(pos)
                    }
                }
                return Unit
            }
            6 -> {
                val q = o as SQLiteConnection
                val dao = target as BelreTixDaoImpl
                // target supplies the insert adapter; payload is the list to insert on this
                // connection.
                dao.belreTixInsert.insert(q, payload as ArrayList<*>)
                return Unit
            }
            7 -> {
                // Reads the composer rows of the query into a list.
                val spec = payload as QuerySpec
                val dao = target as String
                val q = o as SQLiteConnection
                // target holds the SQL text; the prepared statement is closed in the finally
                // block.
                val cursor = q.prepare(dao)
                val result = ArrayList<Folder>()
                try {
                    (spec.getBindingFunction() as EqualizerCallback).invoke(cursor)
                    // Missing columns give -1 and their fields are skipped; a missing id column
                    // gives id 0.
                    val idxId = DataUtils.getColumnIndex(cursor, "composer_id")
                    val idxName = DataUtils.findColumnIndex(cursor, "composer")
                    val idxDate = DataUtils.findColumnIndex(cursor, "composer_date_added")
                    val idxPath = DataUtils.findColumnIndex(cursor, "custom_sort")
                    while (cursor.step()) {
                        val id = if (idxId == -1) 0L else cursor.getLong(idxId)
                        val folder = Folder(id)
                        if (idxName != -1) {
                            folder.name = cursor.getText(idxName)
                        }
                        if (idxDate != -1) {
                            // A NULL date is passed to longToDate as null rather than read as 0.
                            folder.date = ResourceEncoder.longToDate(if (cursor.isNull(idxDate)) null else cursor.getLong(idxDate))
                        }
                        if (idxPath != -1) {
                            if (cursor.isNull(idxPath)) {
                                // A NULL custom_sort clears the path explicitly.
                                folder.path = null
                            } else {
                                folder.path = cursor.getText(idxPath)
                            }
                        }
                        result.add(folder)
                    }
                } finally {
                    cursor.close()
                }
                // A query with no rows returns an empty list.
                return result
            }
            8 -> {
                val q = o as SQLiteConnection
                val dao = target as GenreDaoImpl
                // Updates every Release in the payload array on the given connection.
                dao.updateAdapter.handleMultiple(q, payload as Array<Release>)
                return Unit
            }
            9 -> {
                val q = o as SQLiteConnection
                val dao = target as QueueDaoImpl
                // Deletes every QueueItem in the payload array on the given connection.
                dao.deleteAdapter.handleMultiple(q, payload as Array<QueueItem>)
                return Unit
            }
            10 -> {
                // AudioPlayerController state updater: updateTempo.
                val isOn = o as Boolean
                val holder = payload as PlayerStateHolder
                // The enable flag and tempo come from the holder's current state; the switch value
                // goes in as the second argument.
                val tempoEnabled = holder.getBoolState().getValue() as Boolean
                val tempo = (holder.getFloatState().getValue() as Number).toFloat()
                val player = target as AudioPlayerController
                player.updateTempo(tempoEnabled, isOn, tempo)
                return Unit
            }
            11 -> {
                // Replay gain: both flags come from the player state, the float is the new value.
                val preamp = o as Float
                val holder = payload as CastPlayer2
                // Both flags are read when the callback fires, so they reflect the current
                // preferences.
                val enable = (holder.pageState.value as Preference2<*>).getValue() as Boolean
                val withDistortion = (holder.loadState.value as Preference2<*>).getValue() as Boolean
                val audioPlayer = target as AudioPlayer
                audioPlayer.setReplayGainEnabled(enable, withDistortion, preamp)
                return Unit
            }
            else -> {
                // Passes the switch state to the effects view model, if there is one.
                val isOn2 = o as Boolean
                val fragment = target as EffectsFragment
                val viewModel = fragment.viewModel
                // With no view model the switch change is dropped.
                viewModel?.setEffectFlag(payload as DualRangeItem, isOn2)
                return Unit
            }
        }
    }

    // Builds the kind 3 dispatcher.
    constructor(target: GestureController, callback: () -> Unit) : this(3, target, callback)
}
