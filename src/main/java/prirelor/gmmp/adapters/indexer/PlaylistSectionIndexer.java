/*
 * setCursor builds the sections and their start positions from a cursor, and the three getters
 * answer from those lists until the next setCursor. Sections follow the cursor's order, so a
 * letter repeats if the names are not grouped by it.
 */
package prirelor.gmmp.adapters.indexer;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Fast-scroll sections of a playlist list: one per first letter of the names (the cursor's
 * second column).
 */
public class PlaylistSectionIndexer {
    private final ArrayList<String> sections = new ArrayList<>();
    private final ArrayList<Integer> positions = new ArrayList<>();
    private int count;

    public void setCursor(Cursor cursor) {
        sections.clear();
        positions.clear();
        count = 0;
        // A null cursor, or one with fewer than two columns, leaves no sections and a count of 0.
        if (cursor == null || cursor.getColumnCount() < 2) {
            return;
        }
        // The cursor's position is saved here and restored at the end, so the caller's cursor is
        // not left moved.
        int saved = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1);
                // Null or empty names fall under "#".
                String letter = name != null && name.length() > 0 ? name.substring(0, 1).toUpperCase() : "#";
                // A section starts only where the letter differs from the previous row's. For
                // example, Abba, Adele, Beck, Air give A at 0, B at 2 and A at 3.
                if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                    sections.add(letter);
                    positions.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        count = cursor.getCount();
        cursor.moveToPosition(saved);
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    public int getPositionForSection(int section) {
        if (positions.isEmpty()) {
            return 0;
        }
        // Out-of-range section numbers are clamped: a negative one gives the first section's
        // start, and one too large gives the last section's start.
        return positions.get(Math.max(0, Math.min(section, positions.size() - 1)));
    }

    public int getSectionForPosition(int position) {
        int section = 0;
        // Takes the last section that starts at or before the position. With starts [0, 2, 3],
        // position 2 gives section 1.
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) <= position) {
                section = i;
            }
        }
        // Positions at or past the cursor's count map to the last section.
        return position < count ? section : Math.max(0, sections.size() - 1);
    }
}
