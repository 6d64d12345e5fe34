/*
 * Renders one Projection as WHERE text by passing it, with the flag fixed at construction, to
 * QueryBuilder.whereSql.
 */
package query;

import app.functions.Callback;

public final class ConditionMapper implements Callback {
    private final boolean flag;

    public ConditionMapper(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        return QueryBuilder.INSTANCE.whereSql((Projection) obj, this.flag);
    }
}
