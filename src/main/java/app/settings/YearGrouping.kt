package app.settings

import com.frybits.rx.preferences.rx3.Rx3Preference
import optional.Preference2

/**
 * How many years one row of the year list covers: 1 lists single years, 10 decades, any other size
 * ranges of that many years. Single years by default.
 */
fun yearGroupingPreference(): Rx3Preference<Int> = Preference2("yearListState_yearGrouping", 1)
