/*
 * Describes a grid where, after headerCount leading positions, one position in every rowStride + 1
 * is a section header. headerCount is span times the headerSpans entry for span, or 0 when there
 * is no entry.
 */
package app.grid2;

import java.util.Map;

public final class SpanLayout {
    public final int columns;
    public final Map<Integer, Integer> headerSpans;
    public final int span;
    public final int rowStride;
    public final int headerCount;

    public SpanLayout(int columns, Map<Integer, Integer> headerSpans, int span) {
        this.columns = columns;
        this.headerSpans = headerSpans;
        this.span = span;
        this.rowStride = (columns - 1) * span;

        Integer spanCount = this.headerSpans.get(span);
        this.headerCount = span * (spanCount != null ? spanCount : 0);
    }

    /**
     * Bit 2 of mask keeps the source's map and bit 4 keeps its span; columns always come from the
     * source.
     */
    public static SpanLayout copy(SpanLayout spanLayout, Map map, int span, int mask) {
        if ((mask & 2) != 0) {
            map = spanLayout.headerSpans;
        }
        if ((mask & 4) != 0) {
            span = spanLayout.span;
        }
        return new SpanLayout(spanLayout.columns, map, span);
    }

    public final int getRowIndex(int position) {
        return position < this.headerCount ? 0 : (position - this.headerCount) / (this.rowStride + 1) + 1;
    }

    public final int getColumnIndex(int position) {
        // Positions before headerCount give a negative value, so they never count as headers.
        // Example with 3 columns and span 1: positions 0, 3 and 6 give 0.
        return position < this.headerCount ? (position - this.headerCount) : (position - this.headerCount) % (this.rowStride + 1);
    }
}
