package app.query

import query.QueryOrderBy

/**
 * The custom sort of a sectioned list query. A name ordered without its leading article (sort
 * modifier 2, an IgnorePrefixField from SortOrders) is also selected under the column
 * "custom_sort", which the row mappers read into each row's custom sort label (for album
 * artists Podcast.feedUrl, which their section grouping prefers), so the fast-scroll sections
 * follow the order the user picked. The ordering is kept as it is.
 */
object SortHelpers {

    const val CUSTOM_SORT_COLUMN = "custom_sort"

    /** The fields to select for the custom sort (none for the other modifiers) and the ordering. */
    @JvmStatic
    fun makePair(modifier: Int, orders: List<QueryOrderBy>): Pair<List<NamedField>, List<QueryOrderBy>> {
        val prefixField = orders.firstNotNullOfOrNull { it.field as? IgnorePrefixField }
        if (modifier != 2 || prefixField == null) {
            return Pair(emptyList(), orders)
        }
        return Pair(listOf(prefixField.copy(alias = CUSTOM_SORT_COLUMN)), orders)
    }
}
