package app.helpers;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.frybits.rx.preferences.rx3.Rx3Preference;

import app.prefs.ChoicePreference;

import java.util.Set;
import java.util.concurrent.Executor;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.ScopeProvider;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Lazy;

/**
 * Streams of settings and states that end with a scope. A source is a stored setting (its value
 * now and each change), an Observable or Flowable, or a Lazy of one of them. A scope is an
 * AutoDispose scope provider, a lifecycle owner or lifecycle (the stream ends when it is
 * destroyed) or a completable; anything else leaves the stream unbound. A scheduler or executor
 * given before the scope is where the values are delivered.
 */
public final class LiveDataFlows {
    private LiveDataFlows() {
    }

    /** The source as an Observable. */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> toObservable(Object source) {
        if (source instanceof Lazy) {
            return toObservable(((Lazy<?>) source).getValue());
        }
        if (source instanceof ChoicePreference) {
            return toObservable(((ChoicePreference) source).delegateFor(null));
        }
        if (source instanceof Rx3Preference) {
            return ((Rx3Preference<T>) source).asObservable();
        }
        if (source instanceof Observable) {
            return (Observable<T>) source;
        }
        if (source instanceof Flowable) {
            return ((Flowable<T>) source).toObservable();
        }
        throw new IllegalArgumentException("Not a stream: " + source);
    }

    /** The stream bound to the scope. */
    public static <T> ObservableSubscribeProxy<T> within(Observable<T> stream, Object scope) {
        if (scope instanceof ScopeProvider) {
            return stream.to(AutoDispose.autoDisposable((ScopeProvider) scope));
        }
        if (scope instanceof LifecycleOwner) {
            return stream.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) scope)));
        }
        if (scope instanceof Lifecycle) {
            return stream.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((Lifecycle) scope)));
        }
        if (scope instanceof CompletableSource) {
            return stream.to(AutoDispose.autoDisposable((CompletableSource) scope));
        }
        return stream.to(AutoDispose.autoDisposable(ScopeProvider.UNBOUND));
    }

    private static <T> Observable<T> on(Observable<T> stream, Object where) {
        if (where instanceof Scheduler) {
            return stream.observeOn((Scheduler) where);
        }
        if (where instanceof Executor) {
            return stream.observeOn(Schedulers.from((Executor) where));
        }
        return stream;
    }

    /** The source's values (the current one first), ending with the scope. */
    public static ObservableSubscribeProxy<Object> observe(Object source, Object scope) {
        return within(LiveDataFlows.<Object>toObservable(source), scope);
    }

    /** The source's values delivered on the scheduler or executor, ending with the scope. */
    public static ObservableSubscribeProxy<Object> observe(Object source, Object where, Object scope) {
        return within(on(LiveDataFlows.<Object>toObservable(source), where), scope);
    }

    /** Only the later values of the source (not the current one), ending with the scope. */
    public static ObservableSubscribeProxy<Object> observeChanges(Object source, Object where, Object scope) {
        return within(on(LiveDataFlows.<Object>toObservable(source).skip(1), where), scope);
    }

    public static ObservableSubscribeProxy<Object> observeIn(Object source, Object scope) {
        return observe(source, scope);
    }

    public static ObservableSubscribeProxy<Object> observeFlow(Object source, Object scope) {
        return observe(source, scope);
    }

    public static ObservableSubscribeProxy<Object> bindTo(Object source, Object scope) {
        return observe(source, scope);
    }

    /** A stored setting's values (the current one first), ending with the scope. */
    @SuppressWarnings("unchecked")
    public static <T> ObservableSubscribeProxy<T> bindPreference(Rx3Preference<T> source, Object scope) {
        return within(source.asObservable(), scope);
    }

    /** A state stream's values, ending with the scope. */
    public static <T> ObservableSubscribeProxy<T> bindState(Observable<T> source, Object scope) {
        return within(source, scope);
    }

    public static ObservableSubscribeProxy<Object> bindToScope(Object source, Object scope) {
        return observe(source, scope);
    }

    public static ObservableSubscribeProxy<Object> bind(Object source, Object scope) {
        return observe(source, scope);
    }

    public static ObservableSubscribeProxy<Object> asFlow(Object source, Object scope) {
        return observe(source, scope);
    }

    public static ObservableSubscribeProxy<Object> flowOf(Object source, Object where, Object scope) {
        return observe(source, where, scope);
    }

    /** Puts a copy of the set (SharedPreferences must not keep the caller's set). */
    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
        return editor.putStringSet(key, values == null ? null : new java.util.LinkedHashSet<>(values));
    }
}
