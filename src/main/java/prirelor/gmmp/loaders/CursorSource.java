package prirelor.gmmp.loaders;

import android.database.Cursor;

/**
 * Holds a loaded cursor for the screens.
 */
public class CursorSource {
    private final Cursor cursor;

    public CursorSource(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
