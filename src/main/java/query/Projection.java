package query;

import java.util.List;

/**
 * Supplies the where-clause list; ConditionMapper hands a Projection to whereSql.
 */
public abstract class Projection {
    public abstract List<QueryWhereClause> getColumns();

    /** The same list, under the name the Kotlin query code reads. */
    public final List<QueryWhereClause> columns() {
        return getColumns();
    }
}
