/*
 * Wraps a platform LoudnessEnhancer on the given audio session and ties two preference streams to
 * it. Each stream comes from a lazily built preference, is scoped to this effect through
 * AppHelpers.wrapProvider, and passes values to a callback object built with this effect. Errors
 * go to the default error consumer. release completes the shared subject before disabling and
 * freeing the native effect.
 */
package audio.effects;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;

import app.callbacks.DspDefaultsSupplier;
import app.callbacks.PlayerDefaultsSupplier;
import app.functions.UiActionDispatcher;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import app.library.CallbackDispatcher;
import app.media2.AppHelpers;
import app.rx.CallbackLambdaObserver;
import app.support.CommonUtils;
import app.util6.SynchronizedLazyImpl;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observable;
import optional.Preference2;
import app.scope.ScopeHolder;
import scope.ScopedObservable;

public final class LoudnessEffect extends EffectBase {
    public final LoudnessEnhancer loudnessEnhancer;

    public LoudnessEffect(int audioSession) {
        // Unlike the other effects here, this constructor takes only the session; it throws if the
        // platform cannot create the enhancer, and then nothing below runs.
        this.loudnessEnhancer = new LoudnessEnhancer(audioSession);
        SynchronizedLazyImpl firstPreferenceLazy = CommonUtils.newLazyState(new PlayerDefaultsSupplier(6));
        SynchronizedLazyImpl secondPreferenceLazy = CommonUtils.newLazyState(new DspDefaultsSupplier(7));
        Observable firstValues = ((Preference2) firstPreferenceLazy.getValue()).assignment();
        ScopeHolder firstScope = AppHelpers.wrapProvider(this);
        Consumer onValue = ObservableUtils.consumerOf(new CallbackDispatcher(this, 9));
        Consumer onError = ObservableUtils.defaultErrorConsumer();
        ScopedObservable scopedValues = new ScopedObservable<>(firstValues, firstScope.dispatcher);
        scopedValues.subscribe(new CallbackLambdaObserver(onValue, onError));
        Observable secondValues = ((Preference2) secondPreferenceLazy.getValue()).assignment();
        ScopeHolder secondScope = AppHelpers.wrapProvider(this);
        // The second stream is subscribed through TaskHelpers.emitPair rather than an explicit
        // observer, with the same default error handling.
        TaskHelpers.emitPair(ObservableUtils.consumerOf(new UiActionDispatcher(this, 13)), ObservableUtils.defaultErrorConsumer(), new ScopedObservable<>(secondValues, secondScope.dispatcher));
    }

    @Override
    public final void release(Context context) {
        // The subject completes while the enhancer is still valid; the enhancer is then turned off
        // before its resources are freed.
        disposables.onComplete();
        this.loudnessEnhancer.setEnabled(false);
        this.loudnessEnhancer.release();
    }
}
