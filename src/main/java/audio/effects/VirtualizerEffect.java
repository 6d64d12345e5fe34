/*
 * Wraps a platform Virtualizer on the given audio session, created with priority 99, and ties two
 * preference streams to it. Each stream comes from a lazily built preference, is scoped to this
 * effect through AppHelpers.wrapProvider, and passes values to a callback object built with this
 * effect. Errors go to the default error consumer. release completes the shared subject before
 * disabling and freeing the native effect.
 */
package audio.effects;

import android.content.Context;
import android.media.audiofx.Virtualizer;

import app.callbacks.PlayerCallback;
import app.dispatch.CallbackDispatcher;
import app.folderbrowser.DefaultPrefsThird;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import app.media2.AppHelpers;
import app.rx.CallbackLambdaObserver;
import app.support.CommonUtils;
import app.ui.preferences.PreferenceSupplier;
import app.util6.SynchronizedLazyImpl;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observable;
import optional.Preference2;
import app.scope.ScopeHolder;
import scope.ScopedObservable;

public final class VirtualizerEffect extends EffectBase {
    public final Virtualizer virtualizer;

    public VirtualizerEffect(int audioSession) {
        // The platform constructor throws if the virtualizer cannot be created, and then none of
        // the subscriptions below is made.
        this.virtualizer = new Virtualizer(99, audioSession);
        SynchronizedLazyImpl firstPreferenceLazy = CommonUtils.newLazyState(new DefaultPrefsThird(7));
        SynchronizedLazyImpl secondPreferenceLazy = CommonUtils.newLazyState(new PreferenceSupplier(7));
        Observable firstValues = ((Preference2) firstPreferenceLazy.getValue()).assignment();
        ScopeHolder firstScope = AppHelpers.wrapProvider(this);
        Consumer onValue = ObservableUtils.consumerOf(new CallbackDispatcher(this, 11));
        Consumer onError = ObservableUtils.defaultErrorConsumer();
        ScopedObservable scopedValues = new ScopedObservable<>(firstValues, firstScope.dispatcher);
        scopedValues.subscribe(new CallbackLambdaObserver(onValue, onError));
        Observable secondValues = ((Preference2) secondPreferenceLazy.getValue()).assignment();
        ScopeHolder secondScope = AppHelpers.wrapProvider(this);
        // The second stream is subscribed through TaskHelpers.emitPair rather than an explicit
        // observer, with the same default error handling.
        TaskHelpers.emitPair(ObservableUtils.consumerOf(new PlayerCallback(this, 12)), ObservableUtils.defaultErrorConsumer(), new ScopedObservable<>(secondValues, secondScope.dispatcher));
    }

    @Override
    public final void release(Context context) {
        // The subject completes while the virtualizer is still valid; it is then turned off before
        // its resources are freed.
        disposables.onComplete();
        this.virtualizer.setEnabled(false);
        this.virtualizer.release();
    }
}
