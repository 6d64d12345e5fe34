package app.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date formatting for the metadata templates ($date). */
object DateUtils {

    /** The date in the SimpleDateFormat [pattern], in UTC when [utc] is set, else the local zone. */
    @JvmStatic
    fun formatDate(date: Date, pattern: String, utc: Boolean): String {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        if (utc) {
            format.timeZone = TimeZone.getTimeZone("UTC")
        }
        return format.format(date)
    }
}
