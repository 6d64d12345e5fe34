/*
 * Callback that changes the rating of the first track in the list it receives by one step, storing
 * it through TrackRatingUtil with the service as Android context.
 */
package app.util;

import app.collections.ListUtils;
import app.functions.Callback;
import kotlin.Unit;
import app.media.Track2;

import prirelor.gmmp.playback.service.MusicService;

import java.util.List;

public final class PlaybackRepeatAction implements Callback {
    public final boolean repeat;
    public final MusicService musicService;

    public PlaybackRepeatAction(boolean repeat, MusicService musicService) {
        this.repeat = repeat;
        this.musicService = musicService;
    }

    // Steps the first track's rating up when repeat is set, otherwise down, within 0 to 10.
    @Override
    public final Object invoke(Object obj) {
        Track2 track2 = (Track2) ListUtils.firstOrNull((List) obj);
        if (track2 != null) {
            int i = track2.rating;
            boolean raise = this.repeat;
            if (raise && i < 10) {
                i++;
            } else if (raise || i <= 0) {
                return Unit.INSTANCE;
            } else {
                i--;
            }
            TrackRatingUtil.rateTrackById(this.musicService, track2.id, i);
        }
        return Unit.INSTANCE;
    }
}
