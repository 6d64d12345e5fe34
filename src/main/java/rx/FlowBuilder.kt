/*
 * Every method here ends in one of the three scoped overloads, which apply AutoDispose's converter
 * to the source. The returned proxy subscribes only when its subscribe is called, and that
 * subscription is disposed once the scope ends. The preference overload turns the setting into an
 * Observable first. bindTo, autoDispose and autoDisposeValue only pick the scoped overload that
 * matches their argument's type.
 */
package rx

import autodispose2.AutoDispose
import autodispose2.FlowableSubscribeProxy
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable

/**
 * Binds a stream to a scope (a lifecycle): it is disposed when the scope ends. The presenters
 * name the same binding scoped, bindTo, autoDispose or autoDisposeValue; a setting binds its
 * current value and later changes.
 */
object FlowBuilder {
    @JvmStatic
    fun <T : Any> scoped(source: Observable<T>, scope: ScopeProvider): ObservableSubscribeProxy<T> =
        source.to(AutoDispose.autoDisposable(scope))

    @JvmStatic
    fun <T : Any> scoped(source: Flowable<T>, scope: ScopeProvider): FlowableSubscribeProxy<T> =
        source.to(AutoDispose.autoDisposable(scope))

    /**
     * Goes through the Observable overload, so a setting is bound exactly as any other Observable
     * is.
     */
    @JvmStatic
    fun <T : Any> scoped(source: Rx3Preference<T>, scope: ScopeProvider): ObservableSubscribeProxy<T> =
        scoped(source.asObservable(), scope)

    /**
     * These aliases each return the same proxy type as the scoped overload they call.
     */
    @JvmStatic
    fun <T : Any> bindTo(source: Observable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> bindTo(source: Flowable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> bindTo(source: Rx3Preference<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> autoDispose(source: Observable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> autoDispose(source: Flowable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> autoDisposeValue(source: Observable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> autoDisposeValue(source: Flowable<T>, scope: ScopeProvider) = scoped(source, scope)

    @JvmStatic
    fun <T : Any> autoDisposeValue(source: Rx3Preference<T>, scope: ScopeProvider) = scoped(source, scope)
}
