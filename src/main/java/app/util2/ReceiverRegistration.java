/*
 * Bridges two callback styles into Rx sources, and the meaning of both fields depends on which
 * method runs. subscribe reads them as an Android Context and IntentFilter and streams received
 * broadcasts. startFlow reads them as a CoroutineContext and a DatabaseQueryContinuation and runs
 * that body as a coroutine built around a single emitter. Each method ties disposal of its emitter
 * to cleanup.
 */
package app.util2;

import app.compat.ReceiverRegistrar;

import app.coroutine.BaseCoroutine;
import app.coroutine.CoroutineContexts;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.database.DatabaseQueryContinuation;

import app.actions.ResourceUtils;

import app.rxcoroutine.CoroutineCancellable;
import app.rxcoroutine.SingleCoroutine;

import kotlinx.coroutines.CoroutineDispatcher;

import app.util3.DebugLog;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.internal.disposables.CancellableDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.functions.Cancellable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import rx.single.SingleSource;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverRegistration implements FlowableOnSubscribe<Intent> {
    public final Object context;
    public final Object filter;

    public ReceiverRegistration(Object context, Object filter) {
        this.context = context;
        this.filter = filter;
    }

    // Registers a receiver that forwards intents to the emitter and unregisters it when the emitter is disposed.
    public void subscribe(FlowableEmitter<Intent> emitter) {
        Context context = (Context) this.context;
        final IntentForwarder intentForwarder = new IntentForwarder(emitter);
        IntentFilter intentFilter = (IntentFilter) filter;
        try {
            // From SDK 34 the receiver is registered with RECEIVER_EXPORTED through
            // ReceiverRegistrar; older versions go through ContextCompat with flag value 3.
            if (ResourceUtils.isAtLeastSdk(34)) {
                ReceiverRegistrar.registerReceiver(context, intentForwarder, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                ContextCompat.registerReceiver(context, intentForwarder, intentFilter, 3);
            }
        } catch (Throwable th) {
            // A registration failure is only logged; the emitter stays open and the unregister
            // callback below is still installed.
            DebugLog.error("safeRun", th.getMessage(), th);
        }
        Cancellable cancellable = () -> context.unregisterReceiver(intentForwarder);
        CancellableDisposable disposable = new CancellableDisposable(cancellable);
        // The emitter owns the SequentialDisposable, so disposing the subscription runs the
        // cancellable and unregisters the forwarder.
        SequentialDisposable serial = new SequentialDisposable(); emitter.setDisposable(serial);
        DisposableHelper.set(serial, disposable);
    }

    public void startFlow(SingleSource.Emitter emitter) {
        CoroutineContext coroutineContext = (CoroutineContext) this.context;
        // Merges the given context onto an empty one. The default dispatcher is then added unless
        // the result already is that dispatcher or already carries a continuation interceptor.
        CoroutineContext context = CoroutineContexts.newCoroutineContext(EmptyCoroutineContext.INSTANCE, coroutineContext, true);
        CoroutineDispatcher defaultScheduler = Dispatchers.getDefault();
        CoroutineContext finalContext = context != defaultScheduler && context.get(ContinuationInterceptor.Key) == null
                ? context.plus(defaultScheduler)
                : context;
        BaseCoroutine coroutine = new SingleCoroutine<>(finalContext, emitter);
        CoroutineCancellable cancellable = new CoroutineCancellable(coroutine);
        // The cancellation link is set before the coroutine starts, so disposing the emitter can
        // cancel it at any point while it runs.
        DisposableHelper.set(emitter, new CancellableDisposable(cancellable));
        // Starts with the DEFAULT mode, passing the coroutine itself as receiver and the
        // continuation held in filter as the body.
        coroutine.start(CoroutineStart.DEFAULT, coroutine, (DatabaseQueryContinuation) filter);
    }
}
