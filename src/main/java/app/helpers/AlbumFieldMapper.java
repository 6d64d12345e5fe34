/*
 * Turns a list of Folder objects into a Kotlin Grouping keyed by a string. A non-null path, passed
 * through capitalizeFirst, always wins. Otherwise sortOrder 27 keys by the capitalized name, 28 by
 * the four-digit year of the date, and any other order by the empty string.
 */
package app.helpers;

import android.text.format.DateFormat;

import app.media.Folder;

import static app.util.DeviceUtilKt.capitalizeFirst;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

public final class AlbumFieldMapper implements Grouping<Folder, String> {
    public final List items;
    public final int sortOrder;

    public AlbumFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Folder> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(Folder obj) {
        Folder folder = obj;
        String str = folder.path;
        if (str != null) {
            return capitalizeFirst(str);
        }
        int sortOrder = this.sortOrder;
        if (sortOrder == 27) {
            return capitalizeFirst(folder.name);
        }
        if (sortOrder != 28) {
            return "";
        }
        // For example, a folder with a null path and a date in 2019 gets the key "2019" under
        // order 28.
        return DateFormat.format("yyyy", folder.date).toString();
    }
}
