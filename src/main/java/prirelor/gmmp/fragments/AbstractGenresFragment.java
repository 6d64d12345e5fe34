/*
 * Starts the library page on the genres section; tapping a genre then opens that genre's songs.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.loaders.LibraryLoaderInfo;

/**
 * The genres library page.
 */
public class AbstractGenresFragment extends AbstractLibraryFragment {
    @Override
    protected int getLibraryType() {
        return LibraryLoaderInfo.TYPE_GENRES;
    }
}
