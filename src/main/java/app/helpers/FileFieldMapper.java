package app.helpers;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.media.Playlist;

import static app.util.DeviceUtilKt.capitalizeFirst;

public final class FileFieldMapper implements ra.v_2<Playlist, String> {
    public final List items;
    public final int sortOrder;

    public FileFieldMapper(List list, int sortOrder) {
        this.sortOrder = sortOrder;
        this.items = list;
    }

    @Override
    public final Iterator<Playlist> b() {
        return this.items.iterator();
    }

    @Override
    public final String a(Object obj) {
        Playlist playlist = (Playlist) obj;
        // Order 5 passes the description, taken as a file path, to Ba.g_2.E. Every other order
        // uses the playlist name.
        return capitalizeFirst(this.sortOrder == 5 ? Ba.g_2.E(new File(playlist.description)) : playlist.name);
    }
}
