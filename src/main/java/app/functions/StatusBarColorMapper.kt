package app.functions

import io.reactivex.rxjava3.core.Observable

/**
 * Maps a theme colour to the status bar colour stream of [theme] (kind 0: the colour as given,
 * since it is already the darkened primary colour).
 */
class StatusBarColorMapper(val theme: Aesthetic?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = Observable.just(p as Int)
}
