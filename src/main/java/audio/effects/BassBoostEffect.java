/*
 * Wraps a platform BassBoost on the given audio session, created with priority 99, and ties two
 * preference streams to it. Each stream comes from a lazily built preference, is scoped to this
 * effect through AppHelpers.wrapProvider, and delivers values to a callback object built with this
 * effect. Errors go to the default error consumer. release completes the shared subject and then
 * disables and frees the native effect.
 */
package audio.effects;

import android.content.Context;
import android.media.audiofx.BassBoost;

import app.callbacks.EqualizerCallback;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import app.media2.AppHelpers;
import app.player.PreferenceSupplier;
import app.player.volume.CallbackAction;
import app.rx.CallbackLambdaObserver;
import app.support.CommonUtils;
import app.util6.SynchronizedLazyImpl;
import app.widget.Widget4x1Settings;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observable;
import optional.Preference2;
import app.scope.ScopeHolder;
import scope.ScopedObservable;

public final class BassBoostEffect extends EffectBase {
    public final BassBoost bassBoost;

    public BassBoostEffect(int audioSession) {
        // The platform constructor throws if the effect cannot be created, and then none of the
        // subscriptions below is made.
        this.bassBoost = new BassBoost(99, audioSession);
        SynchronizedLazyImpl firstPreferenceLazy = CommonUtils.newLazyState(new PreferenceSupplier(7));
        SynchronizedLazyImpl secondPreferenceLazy = CommonUtils.newLazyState(new Widget4x1Settings(7));
        Observable firstValues = ((Preference2) firstPreferenceLazy.getValue()).assignment();
        ScopeHolder firstScope = AppHelpers.wrapProvider(this);
        Consumer onValue = ObservableUtils.consumerOf(new EqualizerCallback(this, 9));
        Consumer onError = ObservableUtils.defaultErrorConsumer();
        ScopedObservable scopedValues = new ScopedObservable<>(firstValues, firstScope.dispatcher);
        scopedValues.subscribe(new CallbackLambdaObserver(onValue, onError));
        Observable secondValues = ((Preference2) secondPreferenceLazy.getValue()).assignment();
        ScopeHolder secondScope = AppHelpers.wrapProvider(this);
        // The second stream is subscribed through TaskHelpers.emitPair instead of an explicit
        // observer, with the same default error handling.
        TaskHelpers.emitPair(ObservableUtils.consumerOf(new CallbackAction(this, 10)), ObservableUtils.defaultErrorConsumer(), new ScopedObservable<>(secondValues, secondScope.dispatcher));
    }

    @Override
    public final void release(Context context) {
        // The subject is completed while the native effect is still valid; disabling before
        // release turns the effect off before its resources are freed.
        disposables.onComplete();
        this.bassBoost.setEnabled(false);
        this.bassBoost.release();
    }
}
