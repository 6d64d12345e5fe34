/*
 * Pairs a display title and icon resource with a replaceable navigation entry.
 */
package app.nav.screens

data class NavigationEntryParams(
    val title: String,
    val iconResId: Int,
    var key: app.nav.screens.NavigationEntry)
