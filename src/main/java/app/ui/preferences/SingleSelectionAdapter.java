/*
 * Section adapter that tracks one selected position. Rows use the single-selection layout, the
 * selected row reports item type 1 and all others 0, and select and clear delegate to
 * SelectionHelper with this adapter.
 */
package app.ui.preferences;

import app.helpers.ViewHelper;

import app.list.SelectableSectionAdapter;

import app.selection.SelectableAdapter;
import app.selection.SelectableAdapter.SelectionHelper;

import app.widgets.ListItem;

import app.ui.presenter.MetadataViewHolder;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;
import prirelor.gmmp.R;

public final class SingleSelectionAdapter
extends SelectableSectionAdapter
implements SelectableAdapter {
    public int selectedPosition;

    @Override
    public final MetadataViewHolder createViewHolder(int n, ListItem listItem, ViewGroup viewGroup) {
        return new ItemViewHolder(ViewHelper.inflateLayout(viewGroup, R.layout.list_item_single_selection, false), listItem, false);
    }

    @Override
    public final int getItemType(int n) {
        // Only the row equal to selectedPosition gets type 1; with 3 selected, row 3 is type 1 and
        // all others 0. The field starts at 0, so row 0 counts as selected until it is set.
        if (n == this.selectedPosition) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public final void setSelectedPosition(int n) {
        // A plain store with no refresh of its own; select goes through SelectionHelper instead.
        this.selectedPosition = n;
    }

    @Override
    public final void select(int n) {
        SelectionHelper.moveSelection(this, n);
    }

    @Override
    public final void clearSelection() {
        SelectionHelper.refreshCurrent(this);
    }

    public SingleSelectionAdapter(int n, Context context, List list, boolean bl2) {
        super(n, context, list, bl2);
    }
}
