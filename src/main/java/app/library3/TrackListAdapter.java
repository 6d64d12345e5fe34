/*
 * Section adapter for the art choices. It builds ArtistArtViewHolder rows and passes the adapter's
 * Episode to each holder. Section rows all report view type 0.
 */
package app.library3;

import android.content.Context;
import android.view.ViewGroup;

import app.helpers.ViewHelper;
import app.list.SelectableSectionAdapter;
import app.media.Episode;
import app.media.ArtistArt;
import prirelor.gmmp.R;
import app.widgets.ListItem;

import java.util.List;

public final class TrackListAdapter extends SelectableSectionAdapter<ArtistArt, ArtistArtViewHolder> {
    public final Episode callback;

    public TrackListAdapter(Context context, int type, List<ListItem> items, Episode callback) {
        super(type, context, items, true);
        this.callback = callback;
    }

    public final int getSectionViewType(int viewType) {
        return 0;
    }

    @Override
    public final ArtistArtViewHolder createViewHolder(int viewType, ListItem library2, ViewGroup parent) {
        int servkey;
        // View type 2 gets the carousel layout; every other value, 0 included, gets the normal row
        // layout.
        if(viewType == 2) {
            servkey = R.layout.holder_artselect_carousel;
        }
        else {
            servkey = R.layout.holder_artselect_normal;
        }

        return new ArtistArtViewHolder(ViewHelper.inflateLayout(parent, servkey, false), library2, this.callback);
    }
}
