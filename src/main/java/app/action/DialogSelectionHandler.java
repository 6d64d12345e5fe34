/*
 * Receives the pick from the jump-to list dialog that SortMenuAction requests and opens the
 * matching screen for the playing track. invoke reads the position, takes the track from the
 * sticky CurrentTrackEvent and runs OpenItemCallback on the io scheduler; the dialog and item text
 * are not used. It returns Unit at once, before the lookup finishes.
 */
package app.action;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import app.event.CurrentTrackEvent;
import app.media.Track2;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.schedulers.Schedulers;

public final class DialogSelectionHandler implements Function3 {
    public final Context context;
    public final SortMenuAction sortMenu;

    public DialogSelectionHandler(Context context, SortMenuAction sortMenu) {
        this.context = context;
        this.sortMenu = sortMenu;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        final MaterialDialog dialog = (MaterialDialog) obj;
        final int position = (Integer) obj2;
        CharSequence charSequence = (CharSequence) obj3;
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        final Track2 currentTrack = currentTrackEvent != null ? currentTrackEvent.currentTrack : null;
        // With no playing track the pick is ignored.
        if (currentTrack != null) {
            Single just = Single.just(currentTrack);
            Scheduler background = Schedulers.io();
            Single source = just.subscribeOn(background);
            OpenItemCallback mapper = new OpenItemCallback<>(this.context, position, this.sortMenu);
            // Both subscription and observation use io, so the callback's EventBus posts come from
            // a background thread.
            Single observeOn = new SingleMap<>(source, mapper).observeOn(background);
            Consumer onSuccess = Functions.emptyConsumer();
            Consumer onError = Functions.ON_ERROR_MISSING;
            // The success value is discarded, and errors go to RxJava's ON_ERROR_MISSING consumer.
            observeOn.subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
        }
        return Unit.INSTANCE;
    }
}
