/*
 * Turns a list of Playlist objects into a Kotlin Grouping keyed by a capitalized name, chosen by
 * sortOrder.
 */
package app.helpers;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.media.Playlist;

import static app.util.DeviceUtilKt.capitalizeFirst;
import kotlin.collections.Grouping;
import kotlin.io.FilesKt;

public final class FileFieldMapper implements Grouping<Playlist, String> {
    /**
     * Only the reference passed to the constructor is stored, so later changes to that list show
     * up the next time it is iterated.
     */
    public final List items;
    public final int sortOrder;

    public FileFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Playlist> sourceIterator() {
        return this.items.iterator();
    }

    @Override
    public final String keyOf(Playlist obj) {
        Playlist playlist = obj;
        // Order 5 passes the description, taken as a file path, to FilesKt.getNameWithoutExtension. Every other order
        // uses the playlist name.
        return capitalizeFirst(this.sortOrder == 5 ? FilesKt.getNameWithoutExtension(new File(playlist.description)) : playlist.name);
    }
}
