package app.search

import album.SearchDetails
import io.reactivex.rxjava3.functions.Function

/**
 * Puts the results of a search's section queries together ([kind] 3: the search screen). The
 * results come in the order of [sectionOrder], one list per section type; every section that found
 * something becomes a (section type, rows) entry, in that order, and empty sections are left out.
 */
class SectionResultCombiner(
    private val sectionOrder: List<Int>,
    private val kind: Int
) : Function<Array<Any>, SearchDetails> {

    override fun apply(results: Array<Any>): SearchDetails {
        val sections = ArrayList<Pair<Int, List<Any?>>>()
        for ((index, result) in results.withIndex()) {
            val rows = result as? List<*> ?: continue
            if (rows.isNotEmpty() && index < sectionOrder.size) {
                sections.add(Pair(sectionOrder[index], ArrayList<Any?>(rows)))
            }
        }
        return SearchDetails(sections)
    }
}
