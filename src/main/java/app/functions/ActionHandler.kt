/*
 * Routes one-argument callbacks to unrelated targets: the constructor stores a target object and
 * an integer kind, and invoke casts the target and argument to the types that kind expects, then
 * runs that kind's step. Kinds 0, 3, 4 and 5 return a value (an observable, a boolean, or the
 * result of the cancel call), while the remaining kinds return Unit after their side effects. The
 * casts are only checked when invoke runs, so a mismatched target, kind or argument fails at that
 * point with a ClassCastException. Any kind outside 0 to 13 falls into the media-session branch.
 */
package app.functions

import android.app.WallpaperManager
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.provider.MediaStore
import app.action.ArtistSyncAction
import audio.AudioStateMonitor
import app.callbacks.SafeRunnable
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import androidx.recyclerview.widget.RecyclerView.Adapter as FileChooserAdapter
import app.album.details.AlbumDetailsFragment2
import event.PlaybackCommands
import app.files.LocalFile
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.shared.view.TrackInfoView
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import app.helpers.DialogColors
import app.helpers.MediaQueries.artistSortKeyNoCase
import app.helpers.MediaQueries.composerSortKey
import app.helpers.ObservableUtils.formatDate
import app.helpers.MediaQueries.genreSortKey
import app.list.ListItem
import mediasession.MediaSessionCallback
import app.mediasync.MediaStoreSync
import app.metadata2.MetadataCreatorModel
import data.model.Track2
import data.model.playTime
import ui.nowplaying.NowPlayingPresenter
import app.list.BaseEventPresenter
import app.ui.base.BasePresenter
import ui.theme2.ColorScheme
import ui.theme2.FixedColorScheme
import settings.AppPreferences
import app.storage2.FolderSelectViewModel
import app.tags.AudioTag
import app.util.AppUtils
import app.views.PositionCheckable
import app.colorpicker.ColorPickerView as WidgetSetupView
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import io.reactivex.rxjava3.schedulers.Schedulers

class ActionHandler(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Kind 0 passes arg as the first argument of getInteger together with the
            // "snackbar_text_color" key, and returns the stored value as an observable.
            0 -> (target as Aesthetic).preferences().getInteger(arg as Int, "snackbar_text_color").asObservable()
            1 -> {
                target as BasePresenter<*>
                target.buildContextMenu(arg as PositionCheckable)
                Unit
            }
            2 -> {
                target as AlbumDetailsFragment2
                target.refreshTracks()
                Unit
            }
            3 -> {
                arg as MetadataCreatorModel
                // Kind 3 is an equality predicate: it is true only when the argument model's id
                // equals the captured model's id.
                arg.id == (target as MetadataCreatorModel).id
            }
            4 -> FileChooserJobs.cancelListing(target as FileChooserAdapter<*>, arg as MaterialDialog)
            // The runtime class is compared exactly, so an item whose class is a subclass of the
            // target class yields false.
            5 -> (arg as ListItem)::class == (target as KClass<*>)
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val files = ((arg as Set<*>).filterNotNull() as List<String>).sorted().mapTo(ArrayList()) { LocalFile(File(it), null) }

                val f = target as FolderSelectViewModel
                // When no view is attached, nothing is shown, but the state flags below still
                // change.
                f.view?.showFolders(files, f.state.selectedFolders)

                // The first call only marks the state; later calls set the second flag
                f.state.apply {
                    // Neither flag is cleared here, so once both are true, repeated calls leave
                    // the state unchanged.
                    if (pendingRefresh)
                        scanRequested = true
                    else
                        pendingRefresh = true
                }
                Unit
            }
            7 -> {
                target as BaseEventPresenter<*, *>
                target.dispatchCurrentPage()
                Unit
            }
            8 -> {
                target as MediaStoreSync
                // Kind 8 toggles the media-library watch: true attaches the observer to a cursor
                // over external audio ids, and false detaches it.
                if (arg as Boolean) {
                    // syncSource is asserted non-null outside the try block, so a missing source
                    // throws a NullPointerException instead of being logged.
                    val observer = target.syncSource!!
                    try {
                        // Skipping when a cursor already exists keeps repeated true calls from
                        // registering the observer twice.
                        if (observer.cursor == null) {
                            val contentResolver = observer.context.contentResolver
                            if (contentResolver != null) {
                                var cursor: Cursor? = null
                                // Only the _id column is requested; the cursor is not read here
                                // and is kept only to hold the observer registration.
                                val queried = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        arrayOf("_id"), null, null, null)
                                if (queried != null) {
                                    queried.registerContentObserver(observer)
                                    cursor = queried
                                }
                                observer.cursor = cursor
                            }
                        }
                    } catch (e: Exception) {
                        // A failed query or registration is logged and swallowed, and cursor stays
                        // null, so a later true call tries again.
                        AppUtils.logError(observer, "Failed to register android media library content observer", e)
                    }
                    // A stored scan time of 0 counts as never scanned, so the refresh signal is
                    // only pushed once some scan has recorded a time.
                    if (AppPreferences.getPreferences().getLong("scanner_lastScanTime", 0L) != 0L)
                        observer.uriFlow.onNext("")
                }
                else {
                    val observer = target.syncSource!!
                    // The observer is unregistered before the cursor is closed, and the field is
                    // then cleared so a later true call starts over with a fresh query.
                    observer.cursor?.unregisterContentObserver(observer)
                    observer.cursor?.close()
                    observer.cursor = null
                }
                Unit
            }
            9 -> {
                // Kind 9 builds and shows a properties dialog: arg pairs the file's tag with
                // optional library data, which may be null.
                val (localTrack2, data) = arg as Pair<AudioTag, Track2?>
                target as ArtistSyncAction

                val dialog = MaterialDialog(target.host.getHostContext())
                        .title(R.string.tag_properties)
                        .customView(R.layout.track_info, scrollable = true)
                        .positiveButton(R.string.close)

                DialogColors.applyDialogButtonColors(dialog)

                val custom = dialog.getCustomView()
                // Rows are only filled when the inflated view is a TrackInfoView; otherwise the
                // dialog still shows, with its custom view left empty.
                if (custom is TrackInfoView) {
                    custom.apply {
                        context.resources.also { resources ->
                            addInfoRow(resources.getString(R.string.file_name), localTrack2.trackName)
                            addIntInfoRow(localTrack2.discNumber, resources.getString(R.string.disc_number))
                            addIntInfoRow(localTrack2.trackNo, resources.getString(R.string.track_number_b))
                            addInfoRow(resources.getString(R.string.ts_artist_name), artistSortKeyNoCase(localTrack2))
                            addInfoRow(resources.getString(R.string.ts_album_artist_name), localTrack2.albumArtist)
                            addInfoRow(resources.getString(R.string.composer_artist), composerSortKey(localTrack2))
                            addInfoRow(resources.getString(R.string.ts_album_name), localTrack2.album)
                            addInfoRow(resources.getString(R.string.genre), genreSortKey(localTrack2))
                            addIntInfoRow(localTrack2.year, resources.getString(R.string.year_b))
                            addInfoRow(resources.getString(R.string.length), AppUtils.formatDuration(localTrack2.length))
                            addInfoRow(resources.getString(R.string.comment), localTrack2.comment)

                            addInfoRow(resources.getString(R.string.path_b), localTrack2.filename)
                            // The size is read from disk at this moment and divided twice by 1024,
                            // so 5,242,880 bytes shows as "5.00 MB", and a missing file reports 0
                            // bytes.
                            addInfoRow(resources.getString(R.string.file_size), String.format("%.2f MB", File(localTrack2.filename).length() / 1024.0 / 1024.0))
                            addInfoRow(resources.getString(R.string.bitrate), "${localTrack2.bitrate}kbps")
                            addInfoRow(resources.getString(R.string.sample_rate), "${localTrack2.sampleRate}hz")

                            // The stored rating is halved, so 7 shows as 3.5; a rating of zero or
                            // below adds no row.
                            val rating = localTrack2.rating / 2F
                            if (rating > 0)
                                addInfoRow(resources.getString(R.string.rating), rating.toString())

                            // When data is null, the library-derived rows receive null values, and
                            // the row helpers decide how to show them.
                            addIntInfoRow(data?.playCount, resources.getString(R.string.play_count))
                            addIntInfoRow(data?.playTime, resources.getString(R.string.play_time))
                            addInfoRow(resources.getString(R.string.date_added), data?.dateAdded?.let { formatDate(it, context) })
                            addInfoRow(resources.getString(R.string.date_modified), data?.let { formatDate(it.dateUpdated, context) })
                            // A last-played time of 0 ms or earlier is passed as null rather than
                            // formatted.
                            addInfoRow(resources.getString(R.string.last_time_played), data?.lastPlayed?.takeIf { it.time > 0L }?.let { formatDate(it, context) })
                        }
                    }
                }

                dialog.show()
                Unit
            }
            10 -> {
                target as NowPlayingPresenter
                val ac = (arg as Boolean)
                // True uses the colors taken from the current artwork, while false wraps the
                // theme's fixed color theme, so both paths feed the same applyMainColors call.
                val colorTheme: ColorScheme = if (ac) target.artColors else FixedColorScheme(target.theme.colorTheme)

                target.applyMainColors(colorTheme)
                Unit
            }
            11 -> {
                target as AudioStateMonitor
                val intent = arg as Intent
                // Kind 11 decides whether a plug or connection broadcast should start playback,
                // using the flags in the monitor's state.
                val state = target.getState()

                var delay = 0L

                val shouldPlay = when (intent.action) {
                    // A plug state above 0 qualifies when either of two conditions holds: playback
                    // was paused as noisy and the matching resume flag is on, or the
                    // play-on-connect flag is on.
                    Intent.ACTION_HEADSET_PLUG ->
                        intent.getIntExtra("state", 0) > 0 &&
                                (state.isPausedByNoisy() && state.resumeOnHeadset || state.playOnHeadset)
                    AudioManager.ACTION_HDMI_AUDIO_PLUG ->
                        intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) > 0 &&
                                (state.isPausedByNoisy() && state.resumeOnHdmi || state.playOnHdmi)
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                        val flag = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)

                        // Bluetooth is the only path that sets a delay; the delay is set even on
                        // disconnect, but it is only used when shouldPlay is true.
                        delay = 500L

                        flag == BluetoothProfile.STATE_CONNECTED &&
                                (state.isPausedByNoisy() && state.resumeOnBluetooth || state.playOnBluetooth)
                    }
                    else -> false
                }

                if (shouldPlay) {
                    // With no delay, the noisy-pause flag is cleared and command 1 is sent at
                    // once; otherwise SafeRunnable kind 7 is scheduled on the computation
                    // scheduler 500 ms later.
                    if (delay <= 0L) {
                        state.pausedByNoisy = false
                        PlaybackCommands.sendCommand(1)
                    }
                    else Schedulers.computation().scheduleDirect(SafeRunnable(target, 7), delay, TimeUnit.MILLISECONDS)
                }
                Unit
            }
            12 -> {
                MusicService.prepareNextTrack(target as MusicService)
                Unit
            }
            13 -> {
                val isFromWallpaper = arg as Boolean
                val presenter = (target as WidgetSetupActivity).presenter
                if (presenter != null) {
                    val wallpaperManager = WallpaperManager.getInstance(presenter.context)
                    if (wallpaperManager != null) {
                        // When isFromWallpaper is false, drawable starts as null; in either case a
                        // null result falls back to the drawable getter and then to solid black.
                        var drawable: Drawable? = if (isFromWallpaper)
                            wallpaperManager.peekDrawable()
                        else
                            null

                        drawable = (drawable
                                ?: wallpaperManager.drawable)

                        presenter.view?.setBackground(drawable ?: ColorDrawable(Color.BLACK))
                    }
                }
                Unit
            }
            else -> {
                // Any other kind passes arg to updatePlaybackState, activates the session if it is
                // inactive, then publishes the state built by stateBuilder.
                target as MediaSessionCallback
                target.updatePlaybackState(arg as Int)

                if (!target.session.isActive)
                    target.session.setActive(true)

                target.session.setPlaybackState(target.stateBuilder.build())
                Unit
            }
        }
    }
}
