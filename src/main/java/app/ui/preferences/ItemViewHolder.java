package app.ui.preferences;

import app.media.LyricLine;

import app.info.view.TagInfoItem;

import app.ui.presenter.MetadataViewHolder;

import app.widgets.ListItem;

import android.content.Context;
import android.view.View;

public final class ItemViewHolder
extends MetadataViewHolder {
    public LyricLine item;

    public ItemViewHolder(View view, ListItem listItem, boolean bl2) {
        super(view, listItem, bl2);
    }

    @Override
    public final void bind(Context context, Object object) {
        LyricLine lyricLine = (LyricLine) object;
        // The highlight updates before the item is replaced, so it still sees the previous item.
        this.updateHighlight();
        this.item = lyricLine;
        // Metadata is bound through a TagInfoItem built from the new line with 0.
        this.bindMetadata(new TagInfoItem(lyricLine, 0));
    }

    @Override
    public final Object getItem() {
        return this.item;
    }
}
