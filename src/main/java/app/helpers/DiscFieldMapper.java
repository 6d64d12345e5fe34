/*
 * Turns a list of Artist objects into a Kotlin Grouping keyed by a string chosen by sortOrder.
 * Order 7 uses the capitalized name, 18 the four-digit year of the date, and every other order
 * capitalizeFirst of the empty string, which puts all those artists into one group.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.Artist;

import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class DiscFieldMapper implements Grouping<Artist, String> {
    public final List items;
    public final int sortOrder;

    public DiscFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Artist> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(Artist obj) {
        Artist artist = obj;
        if (this.sortOrder == 7) {
            return capitalizeFirst(artist.name);
        }
        if (this.sortOrder == 18) {
            return DateFormat.format("yyyy", artist.date).toString();
        }
        return capitalizeFirst("");
    }
}
