/*
 * Top-level player actions that look up the running MusicService and other shared objects as
 * sticky EventBus events, returning quietly when any of them is absent. toggleMono shows the
 * message for the flipped mono setting and posts a GenericEvent action. startSyncing syncs the
 * current track on an IO thread and then posts TrackSyncedEvent on the main thread. stepTempo
 * moves the stored tempo by one step within its bounds and posts the new percentage as a message.
 */
package app.playback

import bookmark.TrackDao
import app.event.CurrentTrackEvent
import app.event.GenericEvent
import app.event.MessageEvent
import event.TrackSyncedEvent
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import helpers.subscribeWith
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import media.PlayableMatcher
import org.greenrobot.eventbus.EventBus
import preferences.FloatPreference
import app.actions.ResourceUtils

fun toggleMono() {
    val musicService = EventBus.getDefault().getStickyEvent(MusicService::class.java) ?: return
    // This is the negation of the service's current forceMono, so the message names the state
    // after toggling.
    val newMono = !musicService.playbackSettings.forceMono
    GenericEvent.postAction(100)
    MessageEvent.MessageHelper.showMessage(
            if (newMono) R.string.player_message_mono_enabled else R.string.player_message_mono_disabled)
}

fun startSyncing() {
    val eventBus = EventBus.getDefault()
    val musicService = eventBus.getStickyEvent(MusicService::class.java) ?: return
    val db = eventBus.getStickyEvent(TrackDao::class.java) ?: return
    val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack ?: return

    // db.synced picks the path: when already synced, only sync is called. Otherwise startSync
    // begins at the service's queue position, and synced is set only if the current track, re-read
    // from the sticky event after startSync, is still this one. The map always returns true, so
    // TrackSyncedEvent is posted after either path.
    Single.just(track)
            .subscribeOn(Schedulers.io())
            .map { playable ->
                if (db.synced) {
                    db.sync(playable)
                } else {
                    db.startSync(musicService.queuePosition(), playable)
                    // Marked as synced once the synced track is still the current one
                    if (PlayableMatcher.isSameTrack(playable,
                                    EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack)) {
                        db.synced = true
                    }
                }
                true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith { eventBus.post(TrackSyncedEvent()) }
}

fun stepTempo(increase: Boolean) {
    // Reads and writes go through the FloatPreference delegate under the key player_tempo, with
    // 1.0 as the default.
    var tempo by FloatPreference("player_tempo", 1.0f)

    val minimumTempo = 0.5f
    val maximumTempo = 2.0f
    val changeAmount = 0.1f

    val oldTempo = tempo

    when (increase) {
        true -> {
            // Bounds are checked on the old value, so a step is taken only from below 2.0 or from
            // above 0.5.
            if (oldTempo < maximumTempo) {
                tempo = oldTempo + changeAmount
            }
        }
        else -> {
            if (oldTempo > minimumTempo) {
                tempo = oldTempo - changeAmount
            }
        }
    }

    // An unchanged tempo, such as an increase requested at exactly 2.0, returns without posting
    // any message.
    if (tempo == oldTempo) {
        return
    }

    // The small offset keeps float steps like 1.1 from truncating to 109%
    val message = ResourceUtils.getString(R.string.player_message_tempo_changed) + " " +
            (tempo * 100f + 0.1).toInt() + "%"

    EventBus.getDefault().post(MessageEvent(message))
}
