package mappers

import app.functions.Aesthetic
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * Turns a colour change of the theme into the colour stream of one section; [kind] says which.
 * 1: the playing (now playing) section's primary colour.
 */
class AestheticMapper(private val aesthetic: Aesthetic, private val kind: Int) : (Any?) -> ObservableSource<Int> {
    override fun invoke(value: Any?): ObservableSource<Int> = when (kind) {
        1 -> aesthetic.keyColorFlow("playingColorPrimary")
        else -> Observable.just((value as? Int) ?: 0)
    }
}
