/*
 * Selectable section adapter whose rows are MetadataLineViewHolder instances, each inflated from
 * the tertiary layout that ViewModeTables gives for the view type.
 */
package app.player;

import app.helpers.ViewHelper;

import app.preferences.ViewModeTables;

import app.widgets.ListItem;

import app.ui.presenter.MetadataViewHolder;

import app.list.SelectableSectionAdapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public final class LineAdapter extends SelectableSectionAdapter {
    @Override
    public final MetadataViewHolder createViewHolder(int viewType, ListItem listItem,
                                                     ViewGroup parent) {
        int id = MetadataLineViewHolder.DEFAULT_ID;
        // The layout is inflated without attaching it to parent. The holder is created as
        // recyclable and keeps the ListItem it was made for.
        return new MetadataLineViewHolder(
                ViewHelper.inflateLayout(parent,
                        ViewModeTables.getTertiaryResId(viewType), false), listItem, true);
    }

    public LineAdapter(int viewType, Context context, List items, boolean selectable) {
        super(viewType, context, items, selectable);
    }
}
