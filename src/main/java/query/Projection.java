package query;

import java.util.List;

/**
 * Supplies the where-clause list; ConditionMapper hands a Projection to whereSql.
 */
public abstract class Projection {
    public abstract List<QueryWhereClause> getColumns();
}
