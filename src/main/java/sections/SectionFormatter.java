package sections;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * A sectioned list adapter for the fast scroller: the section of each position comes from its
 * SectionIndexer.
 */
public interface SectionFormatter extends FastScrollRecyclerView.SectionedAdapter {
    SectionIndexer getFilterState();

    /** The position where the section starting with the text begins (-1: none). */
    int getPositionOf(String character);

    final class Defaults {
        private Defaults() {
        }

        /** The section label of the item at the data index. */
        public static String sectionNameAt(SectionFormatter formatter, int index) {
            SectionIndexer indexer = formatter.getFilterState();
            return indexer != null ? indexer.sectionAt(index) : "";
        }
    }
}
