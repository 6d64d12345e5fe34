package app.rx

import app.event.LoadLyricProvidersEvent
import io.reactivex.rxjava3.core.Single

/** Streams made from events. */
object Observables {
    /** The track of a lyrics-provider request, as a one-item stream. */
    @JvmStatic
    fun fromEvent(event: LoadLyricProvidersEvent): Single<Any> = Single.just(event.track)
}
