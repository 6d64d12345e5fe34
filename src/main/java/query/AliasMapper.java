/*
 * Turns a NamedField into the text used to name it in SQL: an AliasedField always gives its
 * table-qualified alias, and any other field gives table-qualified SQL or a plain select
 * expression, as the constructor flag chooses.
 */
package query;

import app.functions.Callback;
import app.query.AliasedField;
import app.query.NamedField;

public final class AliasMapper implements Callback {
    private final boolean qualified;

    public AliasMapper(boolean qualified) {
        this.qualified = qualified;
    }

    @Override
    public final Object invoke(Object obj) {
        NamedField namedField = (NamedField) obj;
        if (namedField instanceof AliasedField) {
            return ((AliasedField) namedField).getAliasWithTable();
        }
        QueryBuilder queryBuilder = QueryBuilder.INSTANCE;
        if (this.qualified) {
            return queryBuilder.fieldToSqlWithTable(namedField);
        }
        return QueryBuilder.toSelectExpression(namedField);
    }
}
