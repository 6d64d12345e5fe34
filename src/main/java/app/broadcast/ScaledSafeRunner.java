/*
 * Rates the currently playing track from a scaled value, and logs rather than throws any failure.
 */
package app.broadcast;

import org.greenrobot.eventbus.EventBus;
import app.event.CurrentTrackEvent;
import app.util3.DebugLog;
import app.media.Track2;
import app.util.TrackRatingUtil;

import android.content.Context;

public final class ScaledSafeRunner implements Runnable {
    public final Context context;
    public final float scale;

    public ScaledSafeRunner(Context context, float scale) {
        this.scale = scale;
        this.context = context;
    }

    @Override
    public final void run() {
        // The rating passed on is twice the given scale value.
        int rating = (int) (this.scale * 2.0f);
        Context safecontext = this.context;
        try {
            // The current track comes from the sticky event, so nothing is rated when no event was
            // posted or the event holds no track.
            CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            Track2 track = currentTrackEvent != null ? currentTrackEvent.currentTrack : null;
            if (track != null) {
                // For a scale of 2.4 the rating is (int) 4.8, which is 4, because the cast
                // truncates.
                TrackRatingUtil.rateTrackById(safecontext, track.id, rating);
            }
        } catch (Throwable ex) {
            // Any failure, including one from the rating call, is logged under safeRun and not
            // rethrown.
            DebugLog.logErrorWithCause("safeRun", ex.getMessage(), ex);
        }
    }
}
