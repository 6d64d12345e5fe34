/*
 * Starts the library page on the artists section; tapping an artist then opens that artist's
 * albums.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.loaders.LibraryLoaderInfo;

/**
 * The artists library page.
 */
public class AbstractArtistsFragment extends AbstractLibraryFragment {
    @Override
    protected int getLibraryType() {
        return LibraryLoaderInfo.TYPE_ARTISTS;
    }
}
