package query

import app.query.NamedField

/**
 * Defaults give no filter, ordering or grouping, and limit and offset 0.
 */
data class QueryParams(val selectFields: List<NamedField>, val whereGroup: Projection = EmptyProjection(), val orderBy: List<QueryOrderBy> = emptyList(), val groupBy: QueryGroupBy? = null, val limit: Int = 0, val nestedFromQuery: QueryParams? = null, val offset: Int = 0)
