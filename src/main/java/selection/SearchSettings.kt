package selection

import settings.AppPreferences

/**
 * What the search screen searches for: the query text, whether the search view is closed or
 * focused, and (stored, shared by every search screen) the result categories shown. The search
 * screen's state (SearchViewModel's PresenterState) extends it, so the menu controller
 * (app.menu2.SearchMenuController) and the search view's handlers read and write one object.
 *
 * Categories: 0 artists, 1 album artists, 2 albums, 3 bookmarks, 4 files, 5 genres, 6 folders,
 * 7 playlists, 8 tracks, 9 composers, 10 years.
 */
open class SearchSettings {
    /** The text searched for. */
    @JvmField var query: String = ""

    /** The search view is closed: the query runs without focus. */
    @JvmField var closed: Boolean = false

    /** The search view has the input focus (restored when the menu is built again). */
    @JvmField var focused: Boolean = false

    /** The flag the search view is restored and re-queried with: set while it is closed. */
    val searchFlag: Boolean get() = closed

    companion object {
        /** The key the chosen categories are stored under (a set of numbers as text). */
        const val CATEGORIES_KEY = "searchState_categories"

        /** Every category: the default while none is stored. */
        @JvmField
        val ALL_CATEGORIES: Set<Int> = (0..10).toSet()

        /** The stored categories; entries that are not numbers are skipped. */
        @JvmStatic
        fun getCategories(): Set<Int> {
            val stored = AppPreferences.getSharedPreferences().getStringSet(CATEGORIES_KEY, null) ?: return ALL_CATEGORIES
            return stored.mapNotNull { it.toIntOrNull() }.toSet()
        }

        /** The categories as the text set they are stored as. */
        @JvmStatic
        fun toStrings(categories: Collection<*>): Set<String> = categories.mapTo(LinkedHashSet()) { it.toString() }
    }
}
