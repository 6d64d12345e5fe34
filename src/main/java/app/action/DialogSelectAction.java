package app.action;

import android.content.Context;

import app.dialogs.ContextConsumer;
import app.event.CurrentTrackEvent;
import app.helpers.ObservableUtils;
import app.media.Track2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Dialog selection callback. Only the second argument is read, as an Integer index; the first and
 * third are ignored.
 */
public final class DialogSelectAction implements Function3 {
    public final Context context;

    public DialogSelectAction(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj1, Object obj2) {
        // Unboxing throws if the second argument is null or not an Integer.
        int index = (Integer) obj1;
        CurrentTrackEvent currentTrackEvent = ob.c_2.b().c(CurrentTrackEvent.class);
        Track2 track;
        if (currentTrackEvent != null) {
            track = currentTrackEvent.currentTrack;
        } else {
            track = null;
        }
        // Without a current track nothing is subscribed, and Unit is still returned.
        if (track != null) {
            W9.g_2 source = L9.n_2.c(track).f(ia.a_2.c);
            Context context = this.context;
            TrackRatingMapper mapper = new TrackRatingMapper<>(index, context);
            ObservableUtils.subscribeSink(new W9.e_2<>(source, mapper).d(K9.a_2.a()), new ContextConsumer(context, 12));
        }
        return Unit.INSTANCE;
    }
}
