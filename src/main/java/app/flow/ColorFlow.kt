package app.flow

import io.reactivex.rxjava3.core.Observable

/** A stream of colour values (ARGB ints) a themed setting is bound to. */
typealias ColorFlow = Observable<Int>
