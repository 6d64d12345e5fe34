package prirelor.gmmp.data.library;

import android.content.Context;

import prirelor.gmmp.adapters.LibraryCursorAdapter;
import prirelor.gmmp.loaders.CursorSource;

/**
 * Makes the list adapter for a loaded library section.
 */
public class AdapterFactory {
    private AdapterFactory() {
    }

    public static LibraryCursorAdapter create(Context context, CursorSource source) {
        return new LibraryCursorAdapter(context, source != null ? source.getCursor() : null);
    }
}
