package history

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A history kept per day: entries hold the day keys they were seen on; countKey counts them. */
class DailyHistory {
    /** The key of the day that [time] falls on. */
    fun dayKey(time: Long): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(time))

    companion object {
        @JvmField
        val countKey: Preferences.Key<Long> = longPreferencesKey("count")
    }
}
