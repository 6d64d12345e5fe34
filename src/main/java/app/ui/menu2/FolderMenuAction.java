/*
 * Handles menu and tap actions on folder rows held by a TrackViewHolder. If indexOfMenuItem maps a
 * menu item to a queue slot, the folder is posted as a queue order. The favourite and metadata
 * items pass the folder to helper actions. A tap posts a FileBrowserScreen on the default
 * EventBus, with the folder's path under the "folder" argument key.
 */
package app.ui.menu2;

import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;
import org.greenrobot.eventbus.EventBus;
import app.files.LocalFile;
import app.folderbrowser.TrackViewHolder;
import prirelor.gmmp.R;
import app.media.AppUtils;
import app.media3.MediaActions;
import app.nav.screens.FileBrowserScreen;
import app.nav.screens.NavigationEntry;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

public final class FolderMenuAction extends TrackSelectMenuBase {
    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        // Any holder other than a TrackViewHolder, or one with no current file, is reported as
        // unhandled by returning false.
        LocalFile folder = buttonHolder instanceof TrackViewHolder
                ? ((TrackViewHolder) buttonHolder).currentFile : null;
        if (folder == null) {
            return false;
        }

        // -1 means the item is not a queue entry, so the id checks below are tried instead.
        int globalIndex = indexOfMenuItem(item);
        if (globalIndex != -1) {
            MediaActions.postQueueOrder(globalIndex, 9, AppUtils.listOf(folder), false);
        } else if (item.getItemId() == R.id.action_playlist_fav) {
            PlaybackHelper.addFileToPlaylist(context, folder);
        } else if (item.getItemId() == R.id.action_start_metadata_editor) {
            PlaylistActions.startMetadataEditor(context, folder);
        }

        // Returns true even when no branch matched the id, so any item on a folder row counts as
        // consumed.
        return true;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable button) {
        LocalFile folder = button instanceof TrackViewHolder
                ? ((TrackViewHolder) button).currentFile : null;
        if (folder == null) {
            return false;
        }

        if (button instanceof TrackViewHolder) {
            EventBus bus = EventBus.getDefault();
            NavigationEntry screen = new FileBrowserScreen();
            Bundle bundle = new Bundle();
            bundle.putString("folder", folder.file.getPath());
            screen.arguments = bundle;
            bus.post(screen);
        }

        return true;
    }
}
