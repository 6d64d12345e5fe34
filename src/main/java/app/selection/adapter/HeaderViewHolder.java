/*
 * Header row holder that turns a numeric section index into a localized heading and shows it
 * through the inherited metadata binding. The generic bind path and direct bindTitle calls end in
 * the same title lookup, and the index last bound is kept as the holder's item.
 */
package app.selection.adapter;

import app.info.view.StringFields;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.View;
import prirelor.gmmp.R;

public final class HeaderViewHolder extends MetadataViewHolder {

    public HeaderViewHolder(View view, ListItem item, boolean isOverlaying) {
        super(view, item, isOverlaying);
    }

    /**
     * Null until the first bind; afterwards it is the index most recently passed to bindTitle.
     */
    public Integer titleIndex;

    @Override
    public Object getItem() {
        return titleIndex;
    }

    @Override
    public void bind(Context context, Object state) {
        // State must be a Number; anything else throws ClassCastException.
        int stage = ((Number)state).intValue();

        bindTitle(stage, context);
    }

    public void bindTitle(int titleIndex, Context context) {
        // Clears text from any earlier bind before the new title is set.
        this.clearText();
        this.titleIndex = titleIndex;
        // Indexes outside 0 to 10 match no case and leave the title empty, so the header shows no
        // text.
        String title = "";
        switch (titleIndex) {
            case 0:
                title = context.getString(R.string.artists);
                break;
            case 1:
                title = context.getString(R.string.album_artists);
                break;
            case 2:
                title = context.getString(R.string.albums);
                break;
            case 3:
                title = context.getString(R.string.bookmarks);
                break;
            case 4:
                title = context.getString(R.string.files);
                break;
            case 5:
                title = context.getString(R.string.genres);
                break;
            case 6:
                title = context.getString(R.string.folders);
                break;
            case 7:
                title = context.getString(R.string.playlists);
                break;
            case 8:
                title = context.getString(R.string.tracks);
                break;
            case 9:
                title = context.getString(R.string.composer);
                break;
            case 10:
                title = context.getString(R.string.years);
                break;
        }

        StringFields info = new StringFields();
        info.value = title;

        bindMetadata(info);
    }

    /**
     * Index 0 selects the artists heading in bindTitle.
     */
    public static final int DEFAULT_STATE = 0;
}
