package app.mapping

import app.request.LibraryQuery

/**
 * Keys that identify a library query: two queries with the same fields, condition and sort get the
 * same key, so their loaded rows can be shared.
 */
object QueryKeys {

    @JvmStatic
    fun forQuery(query: LibraryQuery): String {
        val fields = query.fields.joinToString(",") { it.fname }
        val where = query.source.columns().joinToString(",") { "${it.field.fname}${it.operator}${it.value}" }
        val sort = query.sortOrder?.let { order -> order.fields.joinToString(",") { it.fname } + if (order.descending) " DESC" else "" } ?: ""
        return "$fields|$where|$sort"
    }
}
