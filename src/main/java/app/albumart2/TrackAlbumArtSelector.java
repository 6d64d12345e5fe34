/*
 * Album art picker for a single track that offers the art embedded in the track's tags, found
 * through the track_uri argument. When the tag cache reports embedded art, one entry labelled with
 * the tags label is added to the shared selector state; otherwise nothing is added.
 */
package app.albumart2;

import prirelor.gmmp.R;
import app.media.AlbumArt;
import app.media.AppUtils;
import app.media.Release;
import app.tags.AudioTagCache;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.List;

public final class TrackAlbumArtSelector extends AlbumArtSelectorView {
    public final String trackUri;

    @Override
    public final void showResults(Release source) {
        String uri = this.trackUri;
        if (uri != null) {
            if (AudioTagCache.getTag(uri).hasAlbumArt()) {
                File file = new File(uri);
                AlbumArt art = new AlbumArt(
                	"EMB|" + uri + "|" + file.lastModified(),
                	this.getString(R.string.label_tags)
                );
                List list = AppUtils.wrapInList(art);
                this.getState().setItems(list);
            }
        }

    }

    public TrackAlbumArtSelector(Context context, Bundle arguments) {
        super(context, arguments);
        this.trackUri = arguments.getString("track_uri");
    }
}
