package app.lifecycle;

import app.rx.subjects.MulticastSubject;

import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;

/**
 * A component whose lifetime ends with its lifecycle subject: subscriptions bound to it with
 * AutoDispose end when the subject completes (on destroy).
 */
public interface LifecycleSource extends ScopeProvider {
    /** Completes when the component is destroyed. */
    CompletableSource getLifecycleObservable();

    MulticastSubject getLifecycleSubject();

    @Override
    default CompletableSource requestScope() {
        return getLifecycleSubject();
    }
}
