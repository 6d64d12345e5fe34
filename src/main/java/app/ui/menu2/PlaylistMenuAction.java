/*
 * Handles playlist rows in a picker list. Menu items turn the row's playlist into a FileEntry
 * built from its description path. That entry goes to a queue slot via indexOfMenuItem, or to
 * favourites, metadata editing, delete confirmation, or a name-edit dialog that
 * PlaylistInsertConsumer prepares on an io thread. A tap reads the primary-action preference for
 * the current orientation. A value of -1 opens the playlist details screen; any other value queues
 * the playlist file in that slot.
 */
package app.ui.menu2;

import app.actions.FileDeleteActions;
import app.actions.MediaMapper;
import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;
import events.OrientationHelper;
import app.files.FileEntry;
import prirelor.gmmp.R;
import logging.LogUtils;
import app.media.AppUtils;
import app.media.Playlist;
import app.media3.MediaActions;
import app.playlistlist.PickerViewHolder;
import playlistlist.PlaylistListPrefs;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.nav.screens.NavigationEntry;
import app.nav.screens.PlaylistDetailsAltPage;
import app.events.EventSubscriber;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import java.io.File;

public final class PlaylistMenuAction extends TrackSelectMenuBase {
    public final PlaylistListPrefs prefs;

    public PlaylistMenuAction(PlaylistListPrefs prefs) {
        super();
        this.prefs = prefs;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder button, MenuItem item) {
        FileEntry fileEntry = null;
        if (button instanceof PickerViewHolder) {
            Playlist model = ((PickerViewHolder) button).selectedItem;
            if (model != null) {
                // The description of the playlist model is used as its file path.
                fileEntry = new FileEntry(new File(model.description), null);
            }
        }
        // fileEntry is null when the holder is not a PickerViewHolder or has no playlist.
        if (fileEntry == null) {
            return false;
        }

        // -1 means the item is not a queue entry, so the remaining id checks are tried.
        int globalIndex = indexOfMenuItem(item);
        if (globalIndex != -1) {
            MediaActions.postQueueOrder(globalIndex, 9, AppUtils.listOf(fileEntry), false);
        }
        else if (item.getItemId() == R.id.action_playlist_fav) {
            PlaybackHelper.addFileToPlaylist(context, fileEntry);
        } else if (item.getItemId() == R.id.action_start_metadata_editor) {
            PlaylistActions.startMetadataEditor(context, fileEntry);
        } else if (item.getItemId() == R.id.action_queue_delete) {
            FileDeleteActions.showDeleteConfirmation(context, AppUtils.listOf(fileEntry));
        } else if (item.getItemId() == R.id.action_queue_add) {
            // Errors go to RxJava's ON_ERROR_MISSING handler, which reports them through
            // RxJavaPlugins rather than handling them here.
            Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
            // observeOn moves the emission to an io thread, where PlaylistInsertConsumer does its
            // database lookup. The subscription is not stored.
            Single.just(fileEntry)
                .observeOn(Schedulers.io())
                .subscribe(new ConsumerSingleObserver<>(
                    new PlaylistInsertConsumer<>(context, fileEntry),
                    errorHandler
                ));
        }

        // Any id that reaches here counts as handled, including ids that matched no branch.
        return true;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable item) {
        if (!(item instanceof PickerViewHolder)) {
            return false;
        }
        PickerViewHolder holder = (PickerViewHolder) item;
        Playlist model = holder.selectedItem;
        if (model == null) {
            // A picker row without a playlist is treated as handled with no action, whereas a
            // non-picker item returns false.
            return true;
        }

        LogUtils.logDebug(this, String.valueOf(model));

        // An orientation value of 2 selects the landscape preference; any other value selects the
        // portrait one. The result is either a queue slot or -1.
        int globalIndex = (OrientationHelper.getOrientation() == 2 ? this.prefs.getLandscapeAction() : this.prefs.getPortraitAction());
        if (globalIndex == -1) {
            // The details screen opens only when the playlist file passes isFileSafe. Otherwise
            // the tap does nothing but still returns true.
            if (MediaMapper.isFileSafe(context, new File(model.description))) {
                // The details page receives the playlist id, its description as the file uri, and
                // its name as the display name.
                Bundle args = new Bundle();
                args.putLong("_id", model.id);
                args.putString("playlist_file_uri", model.description);
                args.putString("playlist_file_display_name", model.name);

                NavigationEntry screen = new PlaylistDetailsAltPage();
                screen.arguments = args;
                EventSubscriber.Helper.post(screen);
            }
        } else {
            Playlist model2 = holder.selectedItem;
            String path;
            // A null playlist or description falls back to an empty path, so a File is always
            // built before queueing.
            if (model2 == null || (path = model2.description) == null) {
                path = "";
            }
            File file = new File(path);
            FileEntry fileEntry = new FileEntry(file, null);
            MediaActions.postQueueOrder(globalIndex, 9, AppUtils.listOf(fileEntry), false);
        }

        return true;
    }
}
