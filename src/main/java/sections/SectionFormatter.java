package sections;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * A sectioned list adapter for the fast scroller: the section of each position comes from its
 * SectionIndexer, and a search jumps to where a section begins. An adapter gives the indexer as
 * getFilterState or getLookup and the search as getPositionOf or indexOf; each answers with the
 * other by default.
 */
public interface SectionFormatter extends FastScrollRecyclerView.SectionedAdapter {
    default SectionIndexer getFilterState() {
        return getLookup();
    }

    default SectionIndexer getLookup() {
        return getFilterState();
    }

    /** The position where the section starting with the text begins (-1: none). */
    default int getPositionOf(String character) {
        return indexOf(character);
    }

    default int indexOf(String query) {
        return getPositionOf(query);
    }

    final class Defaults {
        private Defaults() {
        }

        /** The section label of the item at the data index. */
        public static String sectionNameAt(SectionFormatter formatter, int index) {
            SectionIndexer indexer = formatter.getFilterState();
            return indexer != null ? indexer.sectionAt(index) : "";
        }
    }

    final class SectionFormatHelper {
        private SectionFormatHelper() {
        }

        /** The section label of the row at the position ("" without a lookup). */
        public static String formatHeader(SectionFormatter formatter, int position) {
            SectionIndexer lookup = formatter.getLookup();
            return lookup != null ? lookup.sectionAt(position) : "";
        }
    }
}
