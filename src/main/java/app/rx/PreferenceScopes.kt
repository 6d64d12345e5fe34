package app.rx

import autodispose2.AutoDispose
import autodispose2.ObservableSubscribeProxy
import autodispose2.ScopeProvider
import com.frybits.rx.preferences.rx3.Rx3Preference

/** The values of the preference (the current one first), disposed when [scope] ends. */
fun <T : Any> Rx3Preference<T>.identity(scope: ScopeProvider): ObservableSubscribeProxy<T> =
    asObservable().to(AutoDispose.autoDisposable(scope))
