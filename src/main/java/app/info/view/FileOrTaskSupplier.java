/*
 * Wraps six actions behind ActionCallback, chosen by kind: a File for a TrackInfoItem's path,
 * running a Runnable, refreshing an ArtistLibraryFragment's pager entries, a ListItem's content,
 * an equalizer's band count, or a TrackDao over the database for any other kind. The target must
 * have the type its kind casts to.
 */
package app.info.view;

import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.io.File;

import app.artist.ArtistLibraryFragment;
import app.functions.ActionCallback;
import app.library.dao.TrackDao;
import kotlin.Unit;
import app.widgets.ListItem;
import audio.effects.EqualizerEffect;

// Supplies one of several values or runs a task on the target; kind selects which one.
public final class FileOrTaskSupplier implements ActionCallback {
    public final int kind;
    public final Object target;

    public FileOrTaskSupplier(Object obj, int i5) {
        this.kind = i5;
        this.target = obj;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        Object obj5 = this.target;
        switch (this.kind) {
            case 0:
                return new File(((TrackInfoItem) obj5).source.filePath);
            case 1:
                Runnable runnable = (Runnable) obj5;
                // The Runnable runs synchronously on the calling thread, and Unit.INSTANCE is
                // returned only after it finishes.
                runnable.run();
                return Unit.INSTANCE;
            case 2:
                ArtistLibraryFragment artistLibraryFragment = (ArtistLibraryFragment) obj5;
                artistLibraryFragment.onRefreshViewPagerEntries();
                return Unit.INSTANCE;
            case 3:
                return ListItem.getContent((ListItem) obj5);
            case 4:
                return Integer.valueOf(((EqualizerEffect) obj5).equalizer.getNumberOfBands());
            default:
                return new TrackDao((GMDatabase_Impl) obj5);
        }
    }
}
