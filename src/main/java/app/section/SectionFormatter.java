package app.section;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import sections.SectionIndexer;

/**
 * A list adapter whose rows fall into sections (by their first letter or a like key): the fast
 * scroller shows the section of a position, and a search jumps to where a section begins.
 */
public interface SectionFormatter extends FastScrollRecyclerView.SectionedAdapter {
    SectionIndexer getLookup();

    /** The position where the section for the text begins (-1: none). */
    int indexOf(String query);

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
