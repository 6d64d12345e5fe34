/*
 * Joins several list adapters into one list. Each lookup finds the section that holds a position
 * by summing section sizes in order, then asks that section's adapter with the position inside it.
 * View types are shifted per section so they do not clash, and one shared observer forwards the
 * sections' data changes until release.
 */
package prirelor.gmmp.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Several list adapters shown one after the other, each a named section; positions in the whole
 * list map to a section and a position in it.
 */
public abstract class SectionedAdapter extends BaseAdapter {
    /**
     * names and adapters are parallel lists, so index i in one belongs to index i in the other.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<ListAdapter> adapters = new ArrayList<>();
    /**
     * A single observer shared by every section relays their changes as changes of the whole list.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addSection(String name, ListAdapter adapter) {
        // A null adapter adds neither a section nor a name.
        if (adapter == null) {
            return;
        }
        names.add(name);
        adapters.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    private int sectionIndex(int position) {
        // This is a linear scan. With section sizes 3, 0 and 5, position 4 passes section 0 (which
        // ends at 3) and the empty section 1, then lands in section 2 (which ends at 8). An empty
        // section is never returned, and a position past the end gives -1.
        int start = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int size = adapters.get(i).getCount();
            if (position < start + size) {
                return i;
            }
            start += size;
        }
        return -1;
    }

    private int sectionStart(int section) {
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += adapters.get(i).getCount();
        }
        return start;
    }

    /**
     * The name of the section the position is in ("" past the end).
     */
    public String getSectionName(int position) {
        int section = sectionIndex(position);
        return section >= 0 ? names.get(section) : "";
    }

    /**
     * The position within its section.
     */
    public int getSectionPosition(int position) {
        int section = sectionIndex(position);
        // Continuing the example, position 4 gives 4 - 3 = 1 inside section 2.
        return section >= 0 ? position - sectionStart(section) : -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = sectionIndex(position);
        return section >= 0 ? adapters.get(section).getItem(position - sectionStart(section)) : null;
    }

    @Override
    public long getItemId(int position) {
        int section = sectionIndex(position);
        return section >= 0 ? adapters.get(section).getItemId(position - sectionStart(section)) : -1L;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) {
            count += adapter.getViewTypeCount();
        }
        // The result is at least 1, because ListView needs one type even when there are no
        // sections. ListView reads this count when the adapter is set, so sections are expected to
        // be added before that.
        return Math.max(1, count);
    }

    @Override
    public int getItemViewType(int position) {
        int section = sectionIndex(position);
        if (section < 0) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        // Each section's types are offset by the type counts of the sections before it: with
        // counts 1 and 2, type 1 of section 1 becomes 2.
        int offset = 0;
        for (int i = 0; i < section; i++) {
            offset += adapters.get(i).getViewTypeCount();
        }
        int type = adapters.get(section).getItemViewType(position - sectionStart(section));
        // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through without the offset.
        return type < 0 ? type : offset + type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = sectionIndex(position);
        // The position must be below getCount.
        return adapters.get(section).getView(position - sectionStart(section), convertView, parent);
    }

    /**
     * Stops following the sections.
     */
    public void release() {
        for (ListAdapter adapter : adapters) {
            // Once the observers are unregistered, section changes are no longer relayed, and
            // after the clears getCount returns 0.
            adapter.unregisterDataSetObserver(observer);
        }
        adapters.clear();
        names.clear();
    }
}
