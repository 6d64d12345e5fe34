/*
 * Watches audio-related system broadcasts for the life of a lifecycle scope and runs the work on
 * one executor. onStart builds three broadcast streams, each with its own ActionHandler code:
 * noisy output, output-route changes, and power or dock changes. It then registers on EventBus;
 * onStop unregisters, and onDestroy clears the registered flag in NoisyReceiverState. Seek events
 * from EventBus can queue a task on the same executor.
 */
package audio;

import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.tasks.TaskRunnable;

import app.callbacks.ActionHandler;

import autodispose2.AutoDispose;

import app.util2.DataUtils;

import app.events.EventSubscriber;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.reflect.KProperty;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.SeekPosition;

import io.reactivex.rxjava3.schedulers.Schedulers;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;

import io.reactivex.rxjava3.core.Flowable;

import autodispose2.AutoDisposeConverter;
import autodispose2.FlowableSubscribeProxy;

import app.playback.LifecycleHost;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;

public final class AudioStateMonitor extends LifecycleHost implements LogTagged, EventSubscriber {

    /**
     * Every broadcast subscription and the seek task run on this executor.
     */
    public final Executor executor;

    /**
     * Shared state exposed through getState; onDestroy resets its registered flag.
     */
    public final NoisyReceiverState settings;

    public AudioStateMonitor(Executor executor) {
        this.executor = executor;
        settings = new NoisyReceiverState();
    }

    @Override
    public void onCreate(Context context) {

    }

    /** The settings and flags, under the name the route handler reads. */
    public NoisyReceiverState getState() {
        return settings;
    }

    @Override
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    // Subscribes to noisy-audio, output-route and power/dock broadcasts on the executor, bound to this scope
    @Override
    public void onStart(Context context) {
        Flowable noisyEvents = DataUtils.createBroadcastFlow(context, new IntentFilter(AudioManager
                .ACTION_AUDIO_BECOMING_NOISY));
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Executor executor;
        // subscribeOn and observeOn both use schedulers over the same executor, so subscribing and
        // each handler call happen there.
        Flowable handlers = noisyEvents.subscribeOn(Schedulers.from(executor = this.executor))
                .observeOn(Schedulers.from(executor));
        // AutoDispose ties the subscription to this object's scope, so it is disposed when that
        // scope ends without a stored Disposable.
        AutoDisposeConverter scopeHolder = AutoDispose.autoDisposable(this);
        Consumer onNext = ObservableUtils.identity(new ActionHandler(this, 9));
        Consumer onError = ObservableUtils.zeroCounter();
        FlowableSubscribeProxy scopedHandlers = (FlowableSubscribeProxy) handlers.to(scopeHolder);
        Action onComplete = Functions.EMPTY_ACTION;
        // RequestMax makes the subscriber request an unbounded number of items, so no broadcast is
        // held back by backpressure.
        scopedHandlers.subscribe(new LambdaSubscriber<>(onNext, onError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));

        // Wired headset plug, Bluetooth A2DP connection state and HDMI audio plug share one
        // stream, handled with code 11.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);

        handlers = DataUtils.createBroadcastFlow(context, filter).subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor));
        AutoDisposeConverter routeScopeHolder = AutoDispose.autoDisposable(this);
        Consumer routeOnNext = ObservableUtils.identity(new app.functions
                .ActionHandler(this, 11));
        Consumer routeOnError = ObservableUtils.zeroCounter();
        ((FlowableSubscribeProxy) handlers.to(routeScopeHolder))
                .subscribe(new LambdaSubscriber<>(routeOnNext, routeOnError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));

        // Power connect, disconnect and dock events share the third stream, handled with code 16.
        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerFilter.addAction(Intent.ACTION_DOCK_EVENT);

        handlers = DataUtils.createBroadcastFlow(context, powerFilter).subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor));
        AutoDisposeConverter powerScopeHolder = AutoDispose.autoDisposable(this);
        Consumer powerOnNext = ObservableUtils.identity(new app.ui.actions
                .ActionHandler(this, 16));
        Consumer powerOnError = ObservableUtils.zeroCounter();
        ((FlowableSubscribeProxy) handlers.to(powerScopeHolder))
                .subscribe(new LambdaSubscriber<>(powerOnNext, powerOnError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));

        // Registration comes after all streams exist. EventBus rejects a second registration of
        // the same subscriber, so each onStart needs a matching onStop before the next.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(Context context) {
        EventSubscriber.DefaultImpls.unregister(this);
    }

    @Override
    public void onDestroy(Context context) {
        // The parent's cleanup runs before the flag is cleared.
        super.onDestroy(context);
        NoisyReceiverState settings = this.settings;
        // The delegate is written through its first KProperty metadata entry, which it takes as
        // the property key.
        KProperty<Object> property = NoisyReceiverState.delegatedProperties[0];
        settings.registered.set(property, false);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SeekPosition position) {
        // Only seek position 2 triggers work, and the task goes to the executor instead of running
        // on EventBus's background thread.
        if (position.position == 2) {
            executor.execute(new TaskRunnable(this, 6));
        }
    }
}
