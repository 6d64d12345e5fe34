package app.streams

import io.reactivex.rxjava3.core.Observable

/** A colour stream that never emits: used where a setting names no colour. */
@JvmField
val EmptyFlow: Observable<Int> = Observable.empty()
