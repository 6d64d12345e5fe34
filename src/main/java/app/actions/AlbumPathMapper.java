package app.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.files.FileEntry;
import app.media.Playable;
import app.media.Track2;
import io.reactivex.rxjava3.functions.Function;
import kotlin.collections.CollectionsKt;

/**
 * Maps a list of tracks to file entries, one per track, in order (a track's filePath; another
 * Playable's path). Entries that are already FileEntry objects (the file and playlist items of a
 * mixed selection) pass through unchanged. Holds no state, so INSTANCE and INSTANCE_ALT behave the
 * same.
 */
public final class AlbumPathMapper implements Function {
    public static final AlbumPathMapper INSTANCE = new AlbumPathMapper();
    public static final AlbumPathMapper INSTANCE_ALT = new AlbumPathMapper();

    public AlbumPathMapper() {
    }

    @Override
    public Object apply(Object input) {
        List items = (List) input;
        ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (Object item : items) {
            if (item instanceof FileEntry) {
                files.add(item);
            } else if (item instanceof Track2) {
                files.add(new FileEntry(new File(((Track2) item).filePath), null));
            } else {
                files.add(new FileEntry(new File(((Playable) item).getPath()), null));
            }
        }
        return files;
    }
}
