/*
 * Holds a grid's span count and fast-scroll flag, compared and hashed by both values.
 */
package app.grid;

import app.helpers.TaskHelpers;

public final class GridState {
    public final boolean fastScrollEnabled;
    public int spanCount;

    public GridState(int spanCount, boolean fastScrollEnabled) {
        this.spanCount = spanCount;
        this.fastScrollEnabled = fastScrollEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        GridState other = null;
        if (this == obj) {
            return true;
        }
        if (obj instanceof GridState) {
            other = (GridState) obj;
        }
        if (other == null) {
            return false;
        }
        // Equal only when both span count and fast-scroll flag match; null or any other type gives
        // false.
        if (this.spanCount == other.spanCount) {
            return (this.fastScrollEnabled == other.fastScrollEnabled);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The result is spanCount × 31 plus 1231 for true or 1237 for false, the constants
        // Boolean.hashCode uses. For example, span count 3 with fast scroll on gives 93 + 1231 =
        // 1324.
        int n = this.spanCount;
        int n4 = n * 31;
        int n3;
        if (this.fastScrollEnabled) {
            n3 = 1231;
        } else {
            n3 = 1237;
        }
        return n4 + n3;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = TaskHelpers.buildString(this.spanCount,
                "RecyclerViewStateImpl(spanCount=",
                ", fastScrollEnabled=");
        return TaskHelpers.appendAndGet(stringBuilder, this.fastScrollEnabled, ")");
    }
}
