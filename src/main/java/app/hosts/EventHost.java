package app.hosts;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.ScopeProvider;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;

/**
 * A screen whose subscriptions end with it: by default (a fragment or activity) the scope ends
 * with the lifecycle event that matches the one the subscription was made in.
 */
public interface EventHost extends ScopeProvider {
    @Override
    default CompletableSource requestScope() throws Exception {
        return AndroidLifecycleScopeProvider.from((LifecycleOwner) this).requestScope();
    }
}
