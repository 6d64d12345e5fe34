/*
 * Builds the select-list entry for one NamedField. Aggregates always get table-qualified SQL plus
 * " AS " and their fname. With withAlias off, other fields use the plain select expression. With
 * it on, four field kinds that carry their own naming get bare table-qualified SQL, and all others
 * get " AS " and their fname, passed together to KeyUtils.aliased.
 */
package query;

import app.functions.Callback;
import app.query.AggregateField;
import app.query.AliasedField;
import app.query.ConditionalField;
import app.query.GroupConcatField;
import app.query.IgnorePrefixField;
import app.query.NamedField;
import app.support.KeyUtils;

public final class ColumnSelectMapper implements Callback {
    private final boolean withAlias;

    public ColumnSelectMapper(boolean withAlias) {
        this.withAlias = withAlias;
    }

    @Override
    public final Object invoke(Object obj) {
        NamedField namedField = (NamedField) obj;
        boolean isAggregate = namedField instanceof AggregateField;
        QueryBuilder queryBuilder = QueryBuilder.INSTANCE;
        // Checked before withAlias, so an aggregate keeps its alias even when withAlias is false.
        if (isAggregate) {
            return KeyUtils.aliased(queryBuilder.fieldToSqlWithTable(namedField), " AS ", ((AggregateField) namedField).getFname());
        } else if (!this.withAlias) {
            return QueryBuilder.toSelectExpression(namedField);
        } else {
            if ((namedField instanceof ConditionalField) || (namedField instanceof GroupConcatField) || (namedField instanceof AliasedField) || (namedField instanceof IgnorePrefixField)) {
                return queryBuilder.fieldToSqlWithTable(namedField);
            }
            return KeyUtils.aliased(queryBuilder.fieldToSqlWithTable(namedField), " AS ", namedField.getFname());
        }
    }
}
