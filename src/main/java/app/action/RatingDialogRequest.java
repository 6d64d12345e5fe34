package app.action;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.event.ShowRatingDialogEvent;
import app.media.Track2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the library rows ScanTrackAction loaded for its track and asks for the rating dialog
 * on the first one, starting from its stored rating (0-10, so halved to stars). The chosen
 * rating goes to VolumeCallback. An empty result shows nothing.
 */
public final class RatingDialogRequest implements Function1 {
    public final ScanTrackAction owner;

    public RatingDialogRequest(ScanTrackAction owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object rows) {
        List<?> list = (List<?>) rows;
        if (list != null && !list.isEmpty() && list.get(0) instanceof Track2) {
            Track2 track = (Track2) list.get(0);
            EventBus.getDefault().post(new ShowRatingDialogEvent(track.rating / 2f, new VolumeCallback(owner, track)));
        }
        return Unit.INSTANCE;
    }
}
