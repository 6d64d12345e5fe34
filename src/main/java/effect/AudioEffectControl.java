package effect;

import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;

import app.rx.subjects.MulticastSubject;

/**
 * An audio effect whose settings subscriptions live as long as the effect: the completion subject
 * completes when the effect is released, which ends every subscription scoped to it.
 */
public interface AudioEffectControl extends ScopeProvider {
    /** Completes when the effect is released. */
    CompletableSource getDisposableView();

    MulticastSubject getCompletionSubject();

    @Override
    default CompletableSource requestScope() {
        return getCompletionSubject();
    }
}
