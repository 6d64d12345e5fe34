package app.sort

import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import optional.Preference2

/**
 * The stored sort of a list: the sort mode (a column id), whether it runs descending, and a
 * modifier (a secondary choice some modes offer), each under its own key.
 */
class SortState(
    modeKey: String,
    modeDefault: Int,
    descendingKey: String,
    descendingDefault: Boolean,
    modifierKey: String
) {
    val sortMode: Rx3Preference<Int> = Preference2(modeKey, modeDefault)
    val sortDescending: Rx3Preference<Boolean> = Preference2(descendingKey, descendingDefault)
    val sortModifier: Rx3Preference<Int> = Preference2(modifierKey, 0)

    /** Emits when any of the three changes (not the current values). */
    val changes: Observable<Any>
        get() = Observable.merge(
            sortMode.asObservable().skip(1),
            sortDescending.asObservable().skip(1),
            sortModifier.asObservable().skip(1)
        )

    /** The sort mode preference (callers that read it as a function). */
    fun sortMode(): Rx3Preference<Int> = sortMode

    /** The descending flag preference (callers that read it under this name). */
    val isDescending: Rx3Preference<Boolean>
        get() = sortDescending

    /** The descending flag preference (callers that read it as a function). */
    fun sortDescending(): Rx3Preference<Boolean> = sortDescending
}
