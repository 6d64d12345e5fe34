/*
 * Lets a grid adapter interleave header rows with data rows; SectionHelper turns list indexes into
 * adapter positions and back through the adapter's SpanLayout. When the adapter is not sectioned,
 * getRangeSize, getSectionIndex and getPositionOffset return their input unchanged and isHeader
 * returns false. getAdjustedPosition uses the layout for any nonzero count, sectioned or not.
 */
package app.grid2;

import app.player3.ColumnProvider;

import androidx.recyclerview.widget.ListUpdateCallback;

public interface SectionedGridAdapter extends ColumnProvider, ListUpdateCallback {
    boolean isSectioned();
    void setSectioned(boolean sectioned);
    void setSpanLayout(SpanLayout layout);
    SpanLayout getLayout();
    int getRowStart(int position);

    final class SectionHelper {
        public static int getAdjustedPosition(SectionedGridAdapter sectionedGridAdapter, int position) {
            return position == 0 ? 0 : position + sectionedGridAdapter.getLayout().getRowIndex(position - 1);
        }

        public static boolean isHeader(SectionedGridAdapter sectionedGridAdapter, int position) {
            return sectionedGridAdapter.isSectioned() && sectionedGridAdapter.getLayout().getColumnIndex(position) == 0;
        }

        public static int getRangeSize(SectionedGridAdapter sectionedGridAdapter, int position, int length) {
            return !sectionedGridAdapter.isSectioned()
                    ? length
                    : sectionedGridAdapter.getRowStart(position + length - 1) + length - sectionedGridAdapter.getRowStart(position);
        }

        public static int getSectionIndex(SectionedGridAdapter sectionedGridAdapter, int index) {
            return !sectionedGridAdapter.isSectioned() ? index : index - sectionedGridAdapter.getLayout().getRowIndex(index);
        }

        public static int getPositionOffset(SectionedGridAdapter sectionedGridAdapter, int position) {
            // Example with 3 columns and span 1 (headerCount 0, rowStride 2): list index 2 gives 2
            // / 2 + 2 + 1 = 4, and index 0 gives 1, just past the header at position 0.
            return !sectionedGridAdapter.isSectioned() || position < sectionedGridAdapter.getLayout().headerCount ? position : (position - sectionedGridAdapter.getLayout().headerCount) / sectionedGridAdapter.getLayout().rowStride + position + 1;
        }
    }
}
