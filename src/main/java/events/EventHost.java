package events;

import app.rx.subjects.MulticastSubject;

import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;

/**
 * Something whose subscriptions end together: its scope (for AutoDispose) is the event relay,
 * which completes when the host's views go away.
 */
public interface EventHost extends ScopeProvider {
    /** The scope: it completes when the host's subscriptions must end. */
    CompletableSource getEventObserver();

    MulticastSubject getEventRelay();

    @Override
    default CompletableSource requestScope() {
        return getEventObserver();
    }
}
