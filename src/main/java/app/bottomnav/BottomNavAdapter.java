/*
 * Creates row view holders for bottom-nav sections, choosing between grid and list layouts by
 * layoutMode. Any nonzero layoutMode inflates the layout that ViewModeTables maps from layoutResId
 * and wraps it in a MetadataGridViewHolder. Zero maps layoutResId to a header or default layout
 * and wraps it in a BottomNavViewHolder.
 */
package app.bottomnav;

import prirelor.gmmp.R;
import app.helpers.ViewHelper;
import app.list.SelectableSectionAdapter;
import app.metadata2.MetadataGridViewHolder;
import app.preferences.ViewModeTables;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class BottomNavAdapter extends SelectableSectionAdapter {
    /**
     * Fixed at construction, so every holder this adapter creates uses the same grid-or-list
     * branch.
     */
    public final int layoutMode;

    public BottomNavAdapter(Context context, int columnCount, List<ListItem> sections, boolean showDividers, int layoutMode) {
        super(columnCount, context, sections, showDividers);
        this.layoutMode = layoutMode;
    }

    @Override
    public final MetadataViewHolder createViewHolder(int layoutResId, ListItem listItemListener, ViewGroup parent) {
        final int viewType;
        if (layoutMode != 0) {
            viewType = MetadataGridViewHolder.VIEW_TYPE;
            int gridLayoutRes = ViewModeTables.getTertiaryResId(layoutResId);
            View gridView = ViewHelper.inflateLayout(parent, gridLayoutRes, false);
            // Grid holders are not BottomNavViewHolder instances, so BottomNavActionCallback
            // returns false for their rows.
            return new MetadataGridViewHolder(gridView, listItemListener, true);
        } else {
            int normalViewType = BottomNavViewHolder.VIEW_TYPE;
            int normalLayoutRes;
            // Mapping example: 1 gives the viewtype_2 header, 18 and 19 give their own headers,
            // and 0 or any other value gives the default layout.
            if (layoutResId != 0) {
                if (layoutResId == 1) {
                    normalLayoutRes = R.layout.metadata2_viewtype_2_header;
                } else if (layoutResId == 18) {
                    normalLayoutRes = R.layout.metadata2_viewtype_18_header;
                } else if (layoutResId == 19) {
                    normalLayoutRes = R.layout.metadata2_viewtype_19_header;
                } else {
                    normalLayoutRes = R.layout.metadata2_viewtype_default;
                }
            } else {
                normalLayoutRes = R.layout.metadata2_viewtype_default;
            }
            View normalView = ViewHelper.inflateLayout(parent, normalLayoutRes, false);
            return new BottomNavViewHolder(normalView, listItemListener, true);
        }
    }
}
