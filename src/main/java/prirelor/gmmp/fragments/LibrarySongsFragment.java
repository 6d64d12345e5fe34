/*
 * Configures AbstractLibraryFragment's loading with the songs type and the songsFilter value, and
 * passes each finished load through handleLoadedSongs straight to onContentLoaded.
 */
package prirelor.gmmp.fragments;

import androidx.loader.content.Loader;

import prirelor.gmmp.loaders.LibraryLoadResult;
import prirelor.gmmp.loaders.LibraryLoaderInfo;

/**
 * The songs library page.
 */
public class LibrarySongsFragment extends AbstractLibraryFragment {
    /** The filter of this page's songs loaders. */
    protected int songsFilter = 0;

    @Override
    protected int getLibraryType() {
        return LibraryLoaderInfo.TYPE_SONGS;
    }

    @Override
    protected int getFilter() {
        return songsFilter;
    }

    @Override
    public void onLoadFinished(Loader<LibraryLoadResult> loader, LibraryLoadResult data) {
        handleLoadedSongs(loader, data);
    }

    public void handleLoadedSongs(Loader<LibraryLoadResult> loader, LibraryLoadResult result) {
        onContentLoaded(loader, result);
    }
}
