/*
 * Forwards search results to a SearchReceiver. When bit 4 of flags is set or the result is null,
 * it sends code -1 with no data. Otherwise it sends code 0, with the items stored as a parcelable
 * array under "search_results".
 */
package app.media.browse;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

import app.receiver.SearchReceiver;

public final class SearchResultCallback extends MediaBrowserImpl.ResultCallback {
    public final SearchReceiver receiver;

    public SearchResultCallback(Object token, SearchReceiver receiver) {
        super(token);
        this.receiver = receiver;
    }

    @Override // app.media.browse.MediaBrowserImpl.ResultCallback
    public final void onResult(Object result) {
        List<MediaBrowserCompat.MediaItem> items = (List) result;
        if ((this.flags & 4) != 0 || items == null) {
            this.receiver.send(-1, null);
            return;
        }
        Bundle data = new Bundle();
        data.putParcelableArray("search_results", (Parcelable[]) items.toArray(new MediaBrowserCompat.MediaItem[0]));
        this.receiver.send(0, data);
    }
}
