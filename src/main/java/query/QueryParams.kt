package query

import app.query.NamedField

/**
 * Defaults give no filter, ordering or grouping, and limit and offset 0.
 */
data class QueryParams(val selectFields: List<NamedField>, val whereGroup: Projection = EmptyProjection(), val orderBy: List<QueryOrderBy> = emptyList(), val groupBy: QueryGroupBy? = null, val limit: Int = 0, val nestedFromQuery: QueryParams? = null, val offset: Int = 0) {

    /** The selected fields. */
    val columns: List<NamedField> get() = selectFields

    /**
     * Java form of the defaults: a null filter or ordering stands for the default; the last
     * argument is the mask of defaulted parameters, which the nulls already tell.
     */
    constructor(selectFields: List<NamedField>, whereGroup: Projection?, orderBy: List<QueryOrderBy>?, groupBy: QueryGroupBy?, limit: Int, nestedFromQuery: QueryParams?, offset: Int, @Suppress("UNUSED_PARAMETER") defaults: Int) :
        this(selectFields, whereGroup ?: EmptyProjection(), orderBy ?: emptyList(), groupBy, limit, nestedFromQuery, offset)
}
