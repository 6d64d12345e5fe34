package query;

import kotlin.reflect.KClass;
import app.query.NamedField;

import java.util.List;

/**
 * Supplies the SQL JOIN clauses for a query.
 */
public interface JoinProvider {
    /**
     * Returns the joins for the given fields.
     *
     * @param fields the fields used in the query
     * @return list of Join objects
     */
    List<Join> getJoins(KClass<? extends NamedField> fields);
}
