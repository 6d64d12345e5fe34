package app.bottomnav;

import app.info.view.NativeAdInfoItem;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.View;

public final class BottomNavViewHolder extends MetadataViewHolder {
    /**
     * The adapter uses this value as its list-mode view type.
     */
    public static final int VIEW_TYPE;

    static {
        VIEW_TYPE = 0;
    }

    /**
     * This stays null until bind first runs. The action callback treats null as not
     * handled.
     */
    public BottomNavItem item;

    public BottomNavViewHolder(View view, ListItem listItem, boolean isSelectable) {
        super(view, listItem, isSelectable);
    }

    @Override
    public final Object getItem() {
        return this.item;
    }

    @Override
    public final void bind(Context context, Object itemObj) {
        // Throws ClassCastException if anything other than a BottomNavItem is passed.
        BottomNavItem selected = (BottomNavItem) itemObj;
        // Runs while item still holds the previously bound value.
        updateHighlight();

        this.item = selected;

        bindMetadata(new NativeAdInfoItem(selected, 0));
    }

}
