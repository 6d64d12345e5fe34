package app.helpers

import androidx.lifecycle.Lifecycle
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable

/** The setting's values, the current one first, until the lifecycle events report destruction. */
fun <T : Any> Rx3Preference<T>.bindPreference(events: Observable<Lifecycle.Event>): Observable<T> =
    asObservable().takeUntil(events.filter { it == Lifecycle.Event.ON_DESTROY })
