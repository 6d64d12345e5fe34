/*
 * Implements many different callbacks through one Function1: the constructor's index picks the
 * branch of invoke that runs, and owner is cast to the type that branch expects. value carries the
 * callback argument, which may be a Boolean, Int, Context, MaterialDialog or Intent depending on
 * the branch, so a mismatched index, owner or value fails with a ClassCastException when invoked.
 * The branches post events or background tasks, start activities, or refresh state on the owner.
 * Any index outside 0 to 14 takes the last branch, which finds the album for the tag editor's
 * tracks and posts an artwork selector page.
 */
package app.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.util5.AppUtils.writeAlbum
import app.query.AlbumColumn
import app.query.TrackColumn
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import app.library.LibraryTasks as AppUtils
import core.AppContext
import audio.effects.LoudnessEffect
import app.event.EditButtonDefinitionDialogEvent as EditMediaButtonEvent
import app.event.MessageEvent
import app.event.RefreshEvent as ReloadEvent
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.main.MainPresenter
import prirelor.gmmp.ui.shared.view.EditMediaButtonView
import prirelor.gmmp.ui.shared.view.MetadataTextView
import app.util3.DebugLog
import app.actions.FileListDeleteTask as LyricUpdater
import app.media.Release as Album
import app.media.wrapInList
import com.zhuinden.simplestack.History
import app.notification.MusicNotificationController
import app.nowplaying.NowPlayingPresenter
import org.greenrobot.eventbus.EventBus
import app.nav.screens.AdvancedSettingsPage
import app.nav.screens.AlbumArtSelectorPage as Artwork
import app.nav.screens.NavigationEntry
import app.nav.screens.SettingsPage as TrackDao
import app.cast2.AudioPlayerController
import query.QueryBuilder
import query.QueryParams
import query.QueryWhereGroup
import app.settings2.SettingsFragment
import app.fennonia.SmartPlaylistEditor
import query.equalsCondition
import app.tageditor.TagEditorFragment
import app.actions.TrackTagUpdateTask
import ui.nowplaying.NowPlayingPresenter as NowPlayingColors
import app.logging.logDebug

// Single callback class whose behaviour is chosen by index; owner is the object the callback acts on
class CallbackDispatcher(private val owner: Any, private val index: Int) : Function1<Any, Any?> {

    override operator fun invoke(value: Any): Any? {
        when (index) {
            0 -> (owner as LibraryFragment).postEvent(ReloadEvent())
            1 -> (owner as MainActivity).run {
                try {
                    // The package: URI limits the all-files-access settings screen to this app; if
                    // no activity can handle it, the catch reports the problem and closes the
                    // activity.
                    startActivity(Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:$packageName")))
                } catch (e: Exception) {
                    try {
                        // The error string is formatted with the action name; if resources are
                        // unavailable, the empty format string produces an empty message.
                        EventBus.getDefault().post(MessageEvent((AppContext.resources?.getString(R.string.error_android_permissions) ?: "").format("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")))
                        Toast.makeText(this, "Permission required for Melodia to run", Toast.LENGTH_SHORT).show()
                    } catch (e: Throwable) {
                        // Failures while reporting are only logged, so finish below still runs.
                        DebugLog.logErrorWithCause("safeRun", e.message, e)
                    }
                    finish()
                }
            }
            2 -> (owner as MainPresenter).run {
                // In this branch value is a Boolean.
                router?.setSingleInstance(value as Boolean)
                router?.current()?.let { provider ->
                    state.preferences?.run {
                        val top = top<NavigationEntry>()
                        // The history is rewritten only when the top entry of the preferences
                        // stack is one of these two pages.
                        if (top.javaClass == TrackDao::class.java || top.javaClass == AdvancedSettingsPage::class.java) {
                            // Replace the top entry of the history with the current page
                            checkSetUp("A backstack must be set up before navigation.")
                            core.ensureInitialized()
                            val builder = History.builderFrom(core.getHistory())
                            // Swaps the last history entry for the current page, so [A, Settings]
                            // becomes [A, current]; an empty history just gains the current page
                            // as its only entry.
                            if (builder.items.isNotEmpty()) {
                                check(builder.items.isNotEmpty()) { "Cannot remove element from empty builder" }
                                builder.items.removeAt(builder.items.size - 1)
                            }
                            builder.items.add(provider)
                            core.setHistory(builder.build(), 0, true, false)
                        }
                    }
                }
            }
            // In this branch value is the Int for the "swipe_up_1" gesture.
            3 -> (owner as NowPlayingPresenter).updateGestures(value as Int, "swipe_up_1")
            // In this branch owner is the track list to update.
            4 -> AppUtils.dispatcher.post(TrackTagUpdateTask(0, owner as ArrayList<*>))
            // In this branch owner is the file list and value is a Context.
            5 -> AppUtils.dispatcher.post(LyricUpdater(1, owner as List<*>, value as Context))
            // The safe cast means nothing happens if the grouping view is missing or is not an
            // EditMediaButtonView.
            6 -> ((value as MaterialDialog).getCustomView().findViewById<View>(R.id.grouping) as? EditMediaButtonView)?.also {
                // Reports the edited configuration under the button id carried by the event.
                with(owner as EditMediaButtonEvent) { callback(buttonId, it.createConfig(false)) }
            }
            7 -> logDebug(owner as SettingsFragment, "android.permission.POST_NOTIFICATIONS granted: ${value as Boolean}")
            8 -> (owner as MetadataTextView).updateTextColors()
            9 -> (owner as LoudnessEffect).loudnessEnhancer.setEnabled(value as Boolean)
            10 -> (owner as SmartPlaylistEditor).refreshGroup()
            11 -> (owner as MusicNotificationController).updateButtons()
            // Here owner is the Context that launches the Intent passed as value.
            12 -> (owner as Context).startActivity(value as Intent)
            13 -> (owner as AudioPlayerController).updateCrossfade()
            14 -> (owner as NowPlayingColors).refreshPlayingColors()
            else -> (owner as TagEditorFragment).presenter?.run {
                val tr = state
                var alb: Album? = null
                // Look the album up by track id, falling back to a query on the file's URI
                val id = tr.trackIds.firstOrNull()
                // The first track id is passed directly to getAlbumById; with no track ids, this
                // lookup is skipped.
                if (id != null) {
                    val db = GMDatabase.getInstance(context.applicationContext)
                    alb = db.albumDao().getAlbumById(id)
                }
                if (alb == null) {
                    val file = tr.tracks.firstOrNull()
                    if (file != null) {
                        val db = GMDatabase.getInstance(context.applicationContext)
                        // Selects album, date added and year for tracks whose URI equals the first
                        // file's path; blockingFirst blocks the calling thread until the first
                        // result, and firstOrNull gives null when no album matches.
                        alb = db.albumDao().observeQuery(QueryBuilder.albumsQuery(QueryParams(listOf(AlbumColumn.ALBUM, AlbumColumn.DATE_ADDED, AlbumColumn.YEAR), QueryWhereGroup(wrapInList(TrackColumn.URI.equalsCondition(file.path)), "AND")))).blockingFirst().firstOrNull()
                    }
                }
                // Type 4 also needs a non-blank art path; if the path is null or blank, nothing is
                // posted.
                if (tr.type == 4) {
                    val path = (resolveArtPath() ?: "").takeIf { it.isNotBlank() }
                    if (alb != null && path != null) EventBus.getDefault().post(Artwork().apply {
                        writeAlbum(arguments, alb)
                        // Also copies the album id into the state's albumId, so the state records
                        // which album the page was opened for.
                        arguments.putLong("requestId", alb.id.also { tr.albumId = it })
                        arguments.putString("track_uri", path)
                    })
                } else if (alb != null) {
                    EventBus.getDefault().post(Artwork().apply {
                        writeAlbum(arguments, alb)
                        arguments.putLong("requestId", alb.id.also { tr.albumId = it })
                    })
                }
            }
        }
        // Every branch returns Unit, whether or not it did anything.
        return Unit
    }
}
