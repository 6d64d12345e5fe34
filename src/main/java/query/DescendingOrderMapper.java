/*
 * Renders one QueryOrderBy as an ORDER BY term. QueryBuilder.orderTerm builds the term using the
 * constructor flag, an IgnorePrefixField wraps that term in its case statement, and the order-by's
 * own descending field decides the DESC suffix.
 */
package query;

import app.functions.Callback;
import app.query.IgnorePrefixField;
import app.query.NamedField;

public final class DescendingOrderMapper implements Callback {
    private final boolean descending;

    public DescendingOrderMapper(boolean descending) {
        this.descending = descending;
    }

    @Override
    public final Object invoke(Object obj) {
        String term;
        QueryOrderBy queryOrderBy = (QueryOrderBy) obj;
        NamedField namedField = queryOrderBy.field;
        boolean ignoresPrefix = namedField instanceof IgnorePrefixField;
        QueryBuilder queryBuilder = QueryBuilder.INSTANCE;
        boolean descending = this.descending;
        if (ignoresPrefix) {
            term = ((IgnorePrefixField) namedField).generateCaseStatement(queryBuilder.orderTerm(queryOrderBy, descending));
        } else {
            term = queryBuilder.orderTerm(queryOrderBy, descending);
        }
        // The constructor flag goes only to orderTerm; whether DESC is added depends on
        // queryOrderBy.descending alone.
        return queryOrderBy.descending ? term + " DESC" : term;
    }
}
