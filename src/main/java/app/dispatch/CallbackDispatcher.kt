/*
 * Runs one of several unrelated actions on the target, picked by kind, with the single argument
 * cast to what that action expects. Two kinds return values: the joins for a field class, and a
 * lowercased name for a local file. All other kinds return Unit. The actions include ending a
 * sleep timer, handling the permission result at startup, marking a one-time dialog as seen,
 * enqueueing backup and restore work, showing a background choice dialog and publishing the
 * playback position.
 */
package app.dispatch

import android.content.Intent
import android.widget.Toast
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.viewmodel.BaseAdViewModel as ViewBehavior
import details.DetailsViewBehavior
import dsp.LimiterHolder
import audio.effects.VirtualizerEffect
import event.PlaybackCommands
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.ReloadPageEvent
import app.event.ShowOneTimeDialogEvent
import app.event.ShowSingleChoiceListDialogEvent
import event.StateChangedEvent
import app.files.FileEntry
import app.files.LocalFile
import app.folderbrowser.FolderFragment
import app.folderbrowser.UpdateSongCountFunction
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.main.MainActivity
import prirelor.gmmp.ui.settings.preference.BackupPreference
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import prirelor.gmmp.work.backup.BackupSettingsWorker
import prirelor.gmmp.work.backup.BackupStatsWorker
import prirelor.gmmp.work.backup.RestoreSettingsWorker
import prirelor.gmmp.work.backup.RestoreStatsWorker
import java.util.Locale
import kotlin.reflect.KClass
import mediasession.MediaSessionCallback
import app.nowplaying.NowPlayingPresenter
import org.greenrobot.eventbus.EventBus
import app.playinginfo.PlayingInfoPresenter
import app.playlist.PlaylistDetailsPresenter
import settings.AppPreferences as Preferences
import app.callbacks.refresh
import app.callbacks.reload
import app.callbacks.removeBehavior
import app.callbacks.addBehavior
import app.callbacks.isReady
import query.JoinProvider
import app.media.Track2 as FileTags
import app.tags.AudioTagCache as TrackInfoCache
import app.colorpicker.ColorSelectHandler as BackgroundChoiceCallback
import app.callbacks.refreshList
import app.player4.YearDetailFragment

/**
 * Single callback class shared by many call sites; [kind] selects which action runs on [target].
 */
class CallbackDispatcher(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Clears the timer's pending intent and its sticky SleepTimerParams event before
                // any command is sent. The finishPlaying extra, false when absent, picks command
                // 100 over command 2.
                val intent = p1 as Intent
                (target as SleepTimer).pendingIntent = null
                EventBus.getDefault().removeStickyEvent(SleepTimerParams::class.java)
                if (intent.getBooleanExtra("finishPlaying", false)) {
                    PlaybackCommands.sendCommand(100)
                } else {
                    PlaybackCommands.sendCommand(2)
                }
            }
            1 -> (target as FolderFragment).refresh()
            2 -> (target as PlayingInfoPresenter).reload(false)
            // Returns the joins the provider lists for the given field class.
            3 -> return (target as JoinProvider).getJoins(p1 as KClass<out app.query.NamedField>)
            4 -> {
                val granted = p1 as Boolean
                val activity = target as MainActivity
                if (granted) {
                    // When the presenter is null, a granted permission starts no scan.
                    activity.presenter?.startLibraryScan()
                } else {
                    // When permission is refused, startup never continues and the activity closes.
                    Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show()
                    activity.finish()
                }
            }
            5 -> (target as UpdateSongCountFunction).invoke()
            6 -> {
                val entry: LocalFile = p1 as LocalFile
                // Looks the file up by path in the target map and uses its tag name when present;
                // otherwise it uses the track name from TrackInfoCache. Either name is lowercased
                // with the default locale, so Blue Train becomes blue train.
                val tags = (target as LinkedHashMap<*, *>)[entry.path] as FileTags?
                if (tags != null) {
                    val title = tags.name
                    if (title != null) {
                        return title.lowercase(Locale.getDefault())
                    }
                }
                return TrackInfoCache.get(entry.path).trackName.lowercase(Locale.getDefault())
            }
            7 -> (target as NowPlayingPresenter).refreshAllViews()
            8 -> {
                // The pref named by optionalShowPref is set to false before the positive callback
                // runs, and apply writes it asynchronously. When the callback is null, nothing
                // further happens.
                val editor = Preferences.prefs().edit()
                val event = target as ShowOneTimeDialogEvent
                editor.putBoolean(event.optionalShowPref, false)
                editor.apply()
                event.positiveCallback?.invoke()
            }
            9 -> (target as PlaylistDetailsPresenter).refreshList()
            10 -> (target as LimiterHolder).reset()
            11 -> (target as VirtualizerEffect).virtualizer.setEnabled(p1 as Boolean)
            12 -> {
                val preference = target as BackupPreference
                // Each of modes 0 to 3 enqueues one worker: backup stats, restore stats, backup
                // settings or restore settings. Any other mode enqueues nothing.
                when (preference.mode) {
                    0 -> WorkManager.getInstance(preference.context)
                        .enqueue(OneTimeWorkRequest.Builder(BackupStatsWorker::class.java).build())
                    1 -> WorkManager.getInstance(preference.context)
                        .enqueue(OneTimeWorkRequest.Builder(RestoreStatsWorker::class.java).build())
                    2 -> WorkManager.getInstance(preference.context)
                        .enqueue(OneTimeWorkRequest.Builder(BackupSettingsWorker::class.java).build())
                    3 -> WorkManager.getInstance(preference.context)
                        .enqueue(OneTimeWorkRequest.Builder(RestoreSettingsWorker::class.java).build())
                }
            }
            // Posts on the bus held as target, not the default bus.
            13 -> (target as EventBus).post(StateChangedEvent())
            14 -> {
                // The dialog is shown only when both presenter and view exist. It lists a copy of
                // the background presets, passes the current backgroundType, and sends the choice
                // to BackgroundChoiceCallback.
                val presenter = (target as WidgetSetupActivity).presenter
                if (presenter != null) {
                    val view = presenter.view
                    if (view != null) {
                        val title = presenter.getString(R.string.backup_settings_title)
                        val config = presenter.state
                        view.showDialog(
                            ShowSingleChoiceListDialogEvent(
                                title,
                                config.backgroundPresets.toList(),
                                config.config.backgroundType,
                                BackgroundChoiceCallback(config, view, presenter)::invoke
                            )
                        )
                    }
                }
            }
            15 -> {
                // Sends the service's current position to positionUpdates, or 0 when the service
                // is null.
                val callback = target as MediaSessionCallback
                val service: MusicService? = callback.service
                val position = if (service != null) service.getCurrentPosition() else 0
                callback.positionUpdates.onNext(position)
            }
            else -> {
                val presenter = target as YearDetailFragment
                // The behavior is always removed, but it is re-added only when a view exists and
                // the presenter is ready. The page is reloaded either way, so that it takes the
                // layout of the new style (MainPresenter reattaches it).
                presenter.removeBehavior(ViewBehavior::class, DetailsViewBehavior::class)
                val view = presenter.view
                if (view != null && presenter.isReady()) {
                    presenter.addBehavior(ViewBehavior::class, DetailsViewBehavior(view, presenter.state))
                }
                EventBus.getDefault().post(ReloadPageEvent())
            }
        }
        return Unit
    }
}
