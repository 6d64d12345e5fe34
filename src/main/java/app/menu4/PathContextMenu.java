/*
 * Maps menu actions on selected playlists to file-level operations. Each playlist's description is
 * treated as a file path and wrapped in a FileEntry, and those entries then go to queueing,
 * playlist adding or delete confirmation.
 */
package app.menu4;

import prirelor.gmmp.R;

import app.actions.FileDeleteActions;
import app.actions.PlaybackHelper;
import app.files.FileEntry;
import app.media.Playlist;
import app.media3.MediaActions;
import app.ui.base.SelectionHost;

import android.content.Context;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class PathContextMenu extends SelectionActionMode<Playlist> {

    public PathContextMenu(int menuResId, Context context, SelectionHost selectionHost) {
        super(menuResId, context, selectionHost);
    }

    @Override
    public final boolean handleAction(MenuItem menuItem, ArrayList<Playlist> items) {
        int position = getPositionForMenuItem(menuItem);
        // The entries are built before the menu id is inspected, so the conversion also runs when
        // the method ends up returning false.
        ArrayList<FileEntry> fileEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (Playlist playlist : items) {
            fileEntries.add(new FileEntry(new File(playlist.description), null));
        }
        if (position != -1) {
            // A positional entry is queued with the fixed mode 9 and false as the last argument,
            // in selection order.
            MediaActions.postQueueOrder(position, 9, fileEntries, false);
        } else if (menuItem.getItemId() == R.id.menu_playlist_addtoplaylist) {
            PlaybackHelper.addFilesToPlaylist(this.context, fileEntries);
        } else if (menuItem.getItemId() == R.id.menu_delete) {
            FileDeleteActions.showDeleteConfirmation(this.context, fileEntries);
        } else {
            // Only ids matching no branch return false. Every branch above falls through to true.
            return false;
        }
        return true;
    }
}
