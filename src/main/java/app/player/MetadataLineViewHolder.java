package app.player;

import app.media.Metadata;

import app.info.view.TagInfoItem;

import app.widgets.ListItem;

import android.content.Context;
import android.view.View;

import app.ui.presenter.MetadataViewHolder;

/**
 * Row holder that shows one Metadata as a tag info item.
 */
public final class MetadataLineViewHolder extends MetadataViewHolder {
    public Metadata metadata;

    @Override
    public final Object getItem() {
        // This is null until the first bind.
        return metadata;
    }

    @Override
    public final void bind(Context context, Object item) {
        Metadata _metadata = (Metadata) item;
        // The view is reset before the new metadata is stored, so no state from the previous item
        // stays visible.
        clearText();
        this.metadata = _metadata;
        bindMetadata(new TagInfoItem(_metadata, 1));
    }

    public MetadataLineViewHolder(View itemView, ListItem listItem, boolean isRecyclable) {
        super(itemView, listItem, isRecyclable);
    }

    public static final int DEFAULT_ID = 0;
}
