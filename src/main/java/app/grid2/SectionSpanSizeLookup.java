/*
 * Sizes GridLayoutManager items from a SpanLayout: header positions (column index 0) span
 * layout.span columns and start at span index 0, while every other position takes one column.
 */
package app.grid2;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Map;

public final class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SpanLayout layout;

    public SectionSpanSizeLookup(int columns, Map<Integer, Integer> headerSpans, int span) {
        this.layout = new SpanLayout(columns, headerSpans, span);
    }

    @Override
    public final int getSpanIndex(int position, int spanCount) {
        if (this.layout.getColumnIndex(position) == 0) {
            return 0;
        }
        // After the leading block, the number of headers before the position is subtracted, so
        // data items are placed by their list index.
        return position < this.layout.headerCount
                ? position % spanCount
                : (position - this.layout.getRowIndex(position)) % spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        return this.layout.getColumnIndex(position) == 0 ? this.layout.span : 1;
    }
}
