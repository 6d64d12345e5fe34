package prirelor.gmmp.loaders;

import android.os.Bundle;

/**
 * A loaded library section: its rows (cursorSource; cursorHolder and songs hold the same cursor)
 * and extra values for the list rows.
 */
public class LibraryLoadResult extends LoadResult {
    public final CursorSource cursorSource;
    public final CursorSource cursorHolder;
    public final CursorSource songs;
    public final Bundle extras;
    public final LibraryLoaderInfo info;

    public LibraryLoadResult(LibraryLoaderInfo info, CursorSource source, Bundle extras) {
        this.info = info;
        this.cursorSource = source;
        this.cursorHolder = source;
        this.songs = source;
        this.extras = extras != null ? extras : new Bundle();
    }
}
