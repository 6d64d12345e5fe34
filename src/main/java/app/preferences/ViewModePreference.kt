package app.preferences

import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable
import optional.Preference2

/**
 * The stored view mode of a list (list, grid, cards... as ViewModeTables numbers them) and its
 * grid size (columns), each under its own key.
 */
open class ViewModePreference(
    defaultViewMode: Int,
    defaultGridSize: Int,
    viewModeKey: String,
    gridSizeKey: String
) {
    open val viewMode: Rx3Preference<Int> = Preference2(viewModeKey, defaultViewMode)

    open val viewGridSize: Rx3Preference<Int> = Preference2(gridSizeKey, defaultGridSize)

    /** Emits when the view mode or the grid size changes (not the current values). */
    val changes: Observable<Any>
        get() = Observable.merge(viewMode.asObservable().skip(1), viewGridSize.asObservable().skip(1))

    /** The page (view mode) shown now; its current value and each change. */
    fun currentPage(): Rx3Preference<Int> = viewMode

    /** Emits when the grid size changes (the page is laid out again). */
    fun refreshEvents(): Observable<Int> = viewGridSize.asObservable().skip(1)

    /** The span count the list is laid out with: the grid size. */
    val mode: Int
        get() = viewGridSize.value

    /** The view mode preference (callers that read it as a function). */
    fun viewMode(): Rx3Preference<Int> = viewMode

    /** How the list is laid out: its grid size (columns) preference. */
    fun layoutMode(): Rx3Preference<Int> = viewGridSize
}
