/*
 * Turns a list of Release objects into a Kotlin Grouping. A non-null coverUrl, capitalized, is the
 * key. Otherwise sortOrder picks the name (0), the artist name (11, 29, 32), the year as plain
 * text (13, 16) or the release-date year (19). Any other order gives the empty string, so those
 * releases share one group.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.Release;

import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class ItemFieldMapper implements Grouping<Release, String> {
    public final List items;
    public final int sortOrder;

    public ItemFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Release> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(Release obj) {
        Release release = obj;
        String str = release.coverUrl;
        if (str != null) {
            return capitalizeFirst(str);
        }
        switch (this.sortOrder) {
            case 0:
                return capitalizeFirst(release.name);
            case 11:
            case 29:
            case 32:
                return capitalizeFirst(release.artistName);
            case 13:
            case 16:
                return String.valueOf(release.year);
            case 19:
                // For example, a release date in 2021 gives "2021".
                return DateFormat.format("yyyy", release.releaseDate).toString();
            default:
                return "";
        }
    }
}
