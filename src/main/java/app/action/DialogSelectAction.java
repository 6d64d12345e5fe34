/*
 * A three-argument callback that reads the sticky current-track event from EventBus and, if there
 * is a current track, maps it on the io scheduler through a ShareIntentMapper built from the
 * second argument and the stored context. The result is delivered on the main thread to a
 * ContextConsumer. The first and third arguments are ignored, and every call returns Unit.
 */
package app.action;

import android.content.Context;

import app.dialogs.ContextConsumer;
import app.event.CurrentTrackEvent;
import app.helpers.ObservableUtils;
import app.media.Track2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

public final class DialogSelectAction implements Function3 {
    public final Context context;

    public DialogSelectAction(Context context) {
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj1, Object obj2) {
        // The second argument must be an Integer: a null fails the unboxing with
        // NullPointerException, and any other type fails the cast.
        int index = (Integer) obj1;
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 track;
        if (currentTrackEvent != null) {
            track = currentTrackEvent.currentTrack;
        } else {
            track = null;
        }
        // With no sticky event or no current track, nothing is subscribed and the call still
        // returns Unit.
        if (track != null) {
            Single source = Single.just(track).subscribeOn(Schedulers.io());
            Context context = this.context;
            ShareOption.ShareIntentMapper mapper = new ShareOption.ShareIntentMapper<>(index, context);
            ObservableUtils.subscribeSink(source.map(mapper).observeOn(AndroidSchedulers.mainThread()), new ContextConsumer(context, 12));
        }
        return Unit.INSTANCE;
    }
}
