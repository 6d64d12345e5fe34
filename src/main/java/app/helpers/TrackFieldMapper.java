/*
 * Turns a list of Podcast objects into a Kotlin Grouping. A non-null feedUrl, capitalized, is the
 * key. Otherwise sortOrder 20 uses the release-date year, 29 the capitalized name, and any other
 * order the empty string.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.Podcast;

import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class TrackFieldMapper implements Grouping<Podcast, String> {
    public final List items;
    public final int sortOrder;

    public TrackFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Podcast> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(Podcast obj) {
        Podcast podcast = obj;
        String str = podcast.feedUrl;
        if (str != null) {
            return capitalizeFirst(str);
        }
        int sortOrder = this.sortOrder;
        // For example, order 20 with a null feedUrl and a release date in 2018 gives "2018".
        if (sortOrder == 20) {
            return DateFormat.format("yyyy", podcast.releaseDate).toString();
        }
        if (sortOrder != 29) {
            return "";
        }
        return capitalizeFirst(podcast.name);
    }
}
