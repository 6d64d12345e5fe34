/*
 * Adds the playing track, taken from the sticky CurrentTrackEvent, to a playlist through
 * PlaybackHelper. The work runs on the io scheduler and no result reaches the caller. With no
 * playing track, execute returns without doing anything.
 */
package app.action;

import app.actions.PlaybackHelper;
import app.media.Playable;
import kotlin.Unit;
import app.event.CurrentTrackEvent;
import app.helpers.ObservableUtils;
import app.media.Track2;
import app.menu2.SelectionSource;

import io.reactivex.rxjava3.core.Single;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.R;

public final class ItemRefreshAction implements MediaAction, SelectionSource {
    @Override
    public final void execute() {
        Track2 currentTrack;
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        if (currentTrackEvent != null) {
            currentTrack = currentTrackEvent.currentTrack;
        } else {
            currentTrack = null;
        }
        if (currentTrack == null) {
            return;
        }
        // No observeOn follows, so addTrackToPlaylist itself runs on an io thread.
        ObservableUtils.subscribeSink(Single.just(currentTrack).subscribeOn(Schedulers.io()), (Object track) -> {
            PlaybackHelper.addTrackToPlaylist((Playable) track);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.add_to_playlist;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
