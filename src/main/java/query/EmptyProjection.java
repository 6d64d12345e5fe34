/*
 * A Projection with no columns, backed by Kotlin's shared empty list.
 */
package query;

import kotlin.collections.EmptyList;
import java.util.List;

public final class EmptyProjection extends Projection {
    @Override
    public final List<QueryWhereClause> getColumns() {
        return EmptyList.INSTANCE;
    }
}
