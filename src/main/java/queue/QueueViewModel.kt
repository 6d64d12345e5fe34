package queue

import io.reactivex.rxjava3.subjects.BehaviorSubject
import settings.AppPreferences
import kotlin.reflect.KProperty

/**
 * The queue screen's state as its row menu (app.ui.menu2.SortMenuAction) reads it: the current
 * position in the queue, how the rows are shown and what a tap on a row does in each orientation
 * (0 plays the track, 1 moves it after the current one).
 */
abstract class QueueViewModel {

    /** The current position in the queue. */
    abstract fun getCurrentPosition(): BehaviorSubject<Int>

    /** How the rows are shown: 0 on the queue screen, 1 on the queue editor. */
    var displayMode: Int = 0

    @JvmField val portraitActionPref = RowActionPreference("queueState_rowActionPortrait")
    @JvmField val landscapeActionPref = RowActionPreference("queueState_rowActionLandscape")

    val currentPositionValue: Int get() = getCurrentPosition().value ?: 0
    val portraitAction: Int by portraitActionPref
    val landscapeAction: Int by landscapeActionPref

    /** A stored row tap action (0 when unset). */
    class RowActionPreference(@JvmField val key: String) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Int = getValue(property)

        fun getValue(property: KProperty<*>): Int = AppPreferences.prefs.getInt(key, 0)
    }

    companion object {
        /** The properties in declaration order: position, display mode, portrait and landscape action. */
        @JvmField
        val properties: Array<KProperty<*>> = arrayOf(
            QueueViewModel::currentPositionValue,
            QueueViewModel::displayMode,
            QueueViewModel::portraitAction,
            QueueViewModel::landscapeAction
        )
    }
}
