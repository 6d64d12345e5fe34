/*
 * Binds one smart playlist row. bindItem receives the whole list plus an index and stores that
 * playlist for getItem. It then wraps the playlist in a MixedInfoItem, binds that through the
 * metadata model using the view's text colors, and only then sets the filled model on the metadata
 * view.
 */
package app.galnetix;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

import app.info.view.MixedInfoItem;
import app.ui.presenter.MetadataViewHolder;
import app.smartplaylist.SmartPlaylist;
import app.widgets.ListItem;

public final class ItemViewHolder extends MetadataViewHolder {
    public static final int DEFAULT_COLUMN;

    /**
     * Stays null until the first bindItem call, so getItem returns null for a holder that has
     * never been bound.
     */
    public SmartPlaylist item;

    static {
        DEFAULT_COLUMN = 0;
    }

    public ItemViewHolder(View view, ListItem listItem, boolean useSecondaryText) {
        super(view, listItem, useSecondaryText);
    }

    @Override
    public final void bindItem(Context context, Object data, int index) {
        List list = (List) data;
        this.updateHighlight();
        SmartPlaylist item = (SmartPlaylist) list.get(index);
        this.item = (SmartPlaylist) list.get(index);
        MixedInfoItem info = new MixedInfoItem(item);
        Map<Integer, Integer> textColors = this.getMetadataView().getTextColors();
        this.getMetadataModel().bind(info, textColors);
        this.getMetadataView().setMetadataModel(this.getMetadataModel());
    }

    @Override
    public final Object getItem() {
        return item;
    }

}
