/*
 * Base lifecycle host that publishes its lifetime through one MulticastSubject, returned both as
 * the lifecycle subject and as the completable observable. onDestroy completes the subject, and
 * onStart and onStop do nothing. onCreate is left for subclasses to implement.
 */
package app.playback;

import android.content.Context;

import app.lifecycle.LifecycleSource;
import io.reactivex.rxjava3.core.CompletableSource;
import app.rx.subjects.MulticastSubject;

public abstract class LifecycleHost implements LifecycleCallbacks, LifecycleSource {
    public final MulticastSubject lifecycleSubject = new MulticastSubject();

    @Override
    public final CompletableSource getLifecycleObservable() {
        return getLifecycleSubject();
    }

    @Override
    public final MulticastSubject getLifecycleSubject() {
        return this.lifecycleSubject;
    }

    @Override
    public void onDestroy(Context context) {
        MulticastSubject lifecycleSubject = getLifecycleSubject();
        lifecycleSubject.onComplete();
        // Completed without an error: nothing more to do
        if (lifecycleSubject.observers.get() == MulticastSubject.TERMINATED_OBSERVERS && lifecycleSubject.error == null) {
            return;
        }
        // Reached only if, after the first call, the observers are not yet terminated or an error
        // is stored; onComplete then runs a second time.
        lifecycleSubject.onComplete();
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }
}
