package app.request

import app.query.NamedField
import query.EmptyProjection
import query.Projection
import query.QueryParams

/**
 * What a library list asks for: the fields to read, the condition that picks the rows (the source;
 * EmptyProjection takes every row) and an optional sort.
 */
data class LibraryQuery(val fields: List<NamedField>, val source: Projection = EmptyProjection(), val sortOrder: SortOrder? = null) {

    /** The same request as query builder parameters, with an optional row limit (0: no limit). */
    fun toParams(limit: Int = 0): QueryParams =
        QueryParams(fields, source, sortOrder?.toOrderBy() ?: emptyList(), null, limit)
}
