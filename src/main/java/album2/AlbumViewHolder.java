/*
 * Row holder that remembers the Folder it was last bound to and shows that folder's metadata
 * through the inherited metadata binding.
 */
package album2;

import android.content.Context;
import android.view.View;

import app.media.Folder;

import app.info.view.MixedInfoItem;

import app.widgets.ListItem;

import app.ui.presenter.MetadataViewHolder;

public final class AlbumViewHolder extends MetadataViewHolder {
    public Folder item;

    public static final int DEFAULT_TYPE = 0;

    public AlbumViewHolder(View itemView, ListItem listItem, boolean flag) {
        super(itemView, listItem, flag);
    }

    @Override
    public Object getItem() {
        return item;
    }

    @Override
    public void bind(Context context, Object o) {
        // Any object other than a Folder makes this cast throw; after bind, getItem returns this
        // same folder.
        Folder item = (Folder) o;
        clearText();
        this.item = item;
        bindMetadata(new MixedInfoItem(item));
    }
}
