package consumers

import androidx.preference.Preference
import io.reactivex.rxjava3.functions.Consumer

/**
 * Delivers the result of a background query to its target; [kind] says what the target does
 * with it. 13: a settings row (DbStatsPreference) shows the text as its summary.
 */
class ResultConsumer(private val target: Any, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            13 -> (target as Preference).summary = value as CharSequence
            else -> (target as? Preference)?.summary = value.toString()
        }
    }
}
