package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.core.Observable

/**
 * The stream, subscribed through a proxy that disposes the subscription when [owner]'s lifecycle
 * reaches [untilEvent] (e.g. ON_STOP for subscriptions made in onStart).
 */
fun <T : Any> Observable<T>.lifecycleOn(owner: LifecycleOwner, untilEvent: Lifecycle.Event): ObservableSubscribeProxy<T> =
    to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, untilEvent)))
