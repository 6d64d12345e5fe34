package app.helpers

import android.content.SharedPreferences

/** Stores a set of numbers as a set of their decimal texts, the form string sets are kept in. */
fun SharedPreferences.Editor.putIntSet(key: String, values: Set<Int>): SharedPreferences.Editor =
    putStringSet(key, values.mapTo(LinkedHashSet()) { it.toString() })
