package query

data class QueryWhereGroup(val whereList: List<Projection>, val operator: String) : Projection() {

    /**
     * Flattens nested groups depth-first into one clause list, keeping child order.
     */
    override fun getColumns() = arrayListOf<QueryWhereClause>().also { whereList.forEach { child -> child.getColumns().toCollection(it) } }

    /** The direct children, groups and clauses, in order; a child without conditions (an empty group) writes no SQL. */
    val clauses: List<Projection> get() = whereList.filter { it.getColumns().isNotEmpty() }
}
