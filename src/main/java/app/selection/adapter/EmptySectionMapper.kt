package app.selection.adapter

import io.reactivex.rxjava3.functions.Function

/** The rows of a section the search does not look in: none, whatever the query. */
object EmptySectionMapper : Function<Pair<String, Boolean>, List<Any?>> {
    override fun apply(query: Pair<String, Boolean>): List<Any?> = emptyList()
}
