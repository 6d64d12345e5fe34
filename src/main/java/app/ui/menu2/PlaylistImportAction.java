/*
 * Adds the selected files to a playlist chosen from a picker row. On a tap it builds a FileEntry
 * from the playlist's description path and pairs it with the shared selection state.
 * PlaylistImportMapper then runs on an io thread, and its boolean result is delivered to a
 * TagUpdateCallback on the Android main thread. The menu path does nothing here and always returns
 * false.
 */
package app.ui.menu2;

import app.lambda.TagUpdateCallback;
import app.files.FileEntry;
import logging.LogUtils;
import app.media.Playlist;
import app.playlistlist.PickerViewHolder;
import app.playlistadd.PlaylistAddToSelectedFiles;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.util6.Pair2;
import app.helpers.ObservableUtils;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

import java.io.File;

public final class PlaylistImportAction extends TrackSelectMenuBase {
    public final PlaylistAddToSelectedFiles playlist;
    /**
     * Read by the mapper through this handler. When false, the playlist's existing entries are
     * cleared before the selection is appended.
     */
    public final boolean keepExisting;

    public PlaylistImportAction(PlaylistAddToSelectedFiles selectedFilesState, boolean keepExisting) {
        super();
        this.playlist = selectedFilesState;
        this.keepExisting = keepExisting;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        return false;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable button) {
        PlaylistAddToSelectedFiles selection;
        if (!(button instanceof PickerViewHolder)) {
            return false;
        }
        Playlist model = ((PickerViewHolder) button).selectedItem;
        // The playlist model's description is used as the path of the playlist file.
        FileEntry file = model != null ? new FileEntry(new File(model.description), null) : null;
        ConsumerSingleObserver observer;
        if (file != null && (selection = this.playlist) != null) {
            // subscribeOn makes the pair emit on an io thread, so the mapper's file reading and
            // saving run off the main thread.
            SingleSubscribeOn observable = (SingleSubscribeOn) Single.just(new Pair2<>(file, selection))
                .subscribeOn(Schedulers.io());
            PlaylistImportMapper mapper = new PlaylistImportMapper<>(context, this);
            TagUpdateCallback consumer = new TagUpdateCallback(1, this, selection);
            // The result is switched to the main thread before reaching the consumer. The returned
            // observer is used only for the null check below.
            observer = ObservableUtils.subscribe(
                new SingleMap<>(observable, mapper).observeOn(AndroidSchedulers.mainThread()),
                ObservableUtils.toConsumer(consumer));
        } else {
            observer = null;
        }
        // observer is null when there is no playlist file or no selection state, and that case is logged.
        if (observer == null) {
            LogUtils.logError(this, "Invalid playlist file or no files were selected", null, 2);
        }
        // Returns true for every picker row, whether or not an import was started.
        return true;
    }
}
