/*
 * Turns incoming intent broadcasts into a stream handled on the main thread. onStart puts every
 * action key of MODIFICATION_ACTIONS and four extra actions into one IntentFilter. It hands that
 * filter to a ReceiverRegistration, which serves as the Flowable's source, and subscribes a
 * MultiActionLambda for as long as this host's AutoDispose scope lives. onCreate only checks a
 * stored preference and may post an IndexHolder event.
 */
package app.broadcast;

import app.media2.AppHelpers;
import org.greenrobot.eventbus.EventBus;
import collections.MapBuilder;
import app.event.IndexHolder;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import autodispose2.AutoDispose;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.lambda.MultiActionLambda;
import kotlin.Pair;
import io.reactivex.rxjava3.internal.functions.Functions;
import app.playback.LifecycleHost;
import settings.AppPreferences;
import io.reactivex.rxjava3.core.Flowable;
import app.util2.ReceiverRegistration;
import io.reactivex.rxjava3.core.Scheduler;
import app.scope.ScopeHolder;
import autodispose2.FlowableSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.IntentFilter;

import java.util.Map;
import java.util.Set;

/**
 * A LifecycleHost whose only work is done in its onCreate and onStart hooks; LogTagged supplies
 * its log tag.
 */
public final class MediaCommandModule extends LifecycleHost implements LogTagged {
    // Broadcast command actions mapped to their command codes.
    public static final Object MODIFICATION_ACTIONS = MapBuilder.of(new Pair("prirelor.gmmp.command.PLAYPAUSE", 3), new Pair("prirelor.gmmp.command.PAUSE", 2), new Pair("prirelor.gmmp.command.NEXT", 4), new Pair("prirelor.gmmp.command.PREV", 5), new Pair("prirelor.gmmp.command.STOP", 0), new Pair("prirelor.gmmp.command.EXIT", 1000), new Pair("prirelor.gmmp.command.FASTFORWARD", 6), new Pair("prirelor.gmmp.command.REWIND", 7), new Pair("prirelor.gmmp.command.PLAY", 1), new Pair("prirelor.gmmp.command.SLEEP_TIMER", 300), new Pair("prirelor.gmmp.command.NEXT_ALBUM", 9), new Pair("prirelor.gmmp.command.PREV_ALBUM", 10), new Pair("prirelor.gmmp.command.NEXT_FOLDER", 11), new Pair("prirelor.gmmp.command.PREV_FOLDER", 12), new Pair("prirelor.gmmp.command.NEXT_ALBUM_BY_ARTIST", 14), new Pair("prirelor.gmmp.command.PREV_ALBUM_BY_ARTIST", 15), new Pair("prirelor.gmmp.command.RANDOM_ALBUM", 50), new Pair("prirelor.gmmp.command.RANDOM_TRACK", 51), new Pair("prirelor.gmmp.command.RANDOM_TRACK_FROM_QUEUE", 52), new Pair("prirelor.gmmp.command.STOP_AFTER_CURRENT", 100), new Pair("prirelor.gmmp.command.TOGGLE_SHUFFLE", 200), new Pair("prirelor.gmmp.command.TOGGLE_REPEAT", 201), new Pair("prirelor.gmmp.command.CLEAR_QUEUE", 101), new Pair("prirelor.gmmp.command.TOGGLE_SHUFFLE", 200), new Pair("prirelor.gmmp.command.TOGGLE_REPEAT", 201), new Pair("prirelor.gmmp.command.SHUFFLE_QUEUE", 203), new Pair("prirelor.gmmp.command.AUTO_DJ", 204), new Pair("prirelor.gmmp.command.SHUFFLE_ALBUMS", 205), new Pair("prirelor.gmmp.command.PLAY_SHUFFLED", 500), new Pair("prirelor.gmmp.command.RATING_UP", 301), new Pair("prirelor.gmmp.command.RATING_DOWN", 302));

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final void onStart(Context safecontext) {
        IntentFilter intentFilter = new IntentFilter();
        // Only the keys of the command map are used here; this method never reads the mapped
        // codes, and the cast expects the keys to be strings.
        for (String action : (Set<String>) ((Map) MODIFICATION_ACTIONS).keySet()) {
            intentFilter.addAction(action);
        }
        // Four actions outside the command map join the same filter, so one stream carries both
        // kinds of intent.
        intentFilter.addAction("prirelor.gmmp.command.PLAY_FILE");
        intentFilter.addAction("prirelor.gmmp.command.PLAY_FILE_NEXT");
        intentFilter.addAction("prirelor.gmmp.command.ENQUEUE_FILE");
        intentFilter.addAction("prirelor.gmmp.command.RATE");
        // The registration object is the Flowable creation callback, so nothing is received until
        // the stream below is subscribed.
        ReceiverRegistration registration = new ReceiverRegistration(safecontext, intentFilter);
        int bufferSize = Flowable.bufferSize();
        // BUFFER queues every emitted intent when the consumer falls behind, instead of dropping
        // any.
        Flowable source = Flowable.create(registration, BackpressureStrategy.BUFFER);
        Scheduler scheduler = AndroidSchedulers.mainThread();
        // Subscription and delivery both run on the main thread, so the source is started there
        // and onNext runs there.
        Flowable flow = source.subscribeOn(scheduler).observeOn(scheduler);
        ScopeHolder scopeHolder = AppHelpers.wrapProvider(this);
        // Every item goes to a MultiActionLambda built with this module and the start context;
        // errors go to the default consumer and completion does nothing.
        Consumer onNext = ObservableUtils.toConsumer(new MultiActionLambda(5, this, safecontext));
        Consumer onError = ObservableUtils.defaultConsumer();
        // Routing through AutoDispose ties the subscription to the scope from
        // AppHelpers.wrapProvider(this), so it is disposed when that scope ends and onStart keeps
        // no handle to dispose.
        FlowableSubscribeProxy scopedFlow = (FlowableSubscribeProxy) flow.to(AutoDispose.autoDisposable(scopeHolder.scope));
        Action emptyAction = Functions.EMPTY_ACTION;
        scopedFlow.subscribe(onNext, onError, emptyAction);
    }

    @Override
    public final void onCreate(Context safecontext) {
        // The flag defaults to false when absent; only a stored true posts IndexHolder(11) on the
        // default EventBus.
        if (AppPreferences.getPreferences().getBoolean("modification_detected", false)) {
            EventBus.getDefault().post(new IndexHolder(11));
        }
    }
}
