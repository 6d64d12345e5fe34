/*
 * Menu and tap handling for DragHandleHolder rows in a playlist detail list. When the enqueueAll
 * preference is on, both the drag menu item and a tap call moveTrackToPosition with the
 * preference's item list and the row's selected position. Otherwise a tap queues the row's file in
 * the slot given by getPrimaryAction. Remove hands the row's selectedPosition to the
 * RemoveAtAction callback.
 */
package app.ui.menu2;

import app.actions.PlaylistActions;
import app.files.FileEntry;
import app.files.LocalFile;
import prirelor.gmmp.R;
import app.ui.presenter.MetadataViewHolder;
import app.media.AppUtils;
import app.player3.ContextProvider;
import app.media3.MediaActions;
import app.playlist.DragHandleHolder;
import app.playlist.PlaylistDetailsPrefs;
import app.playlist.RemoveAtAction;
import kotlin.reflect.KProperty;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

/**
 * Handler for playlist-detail track rows. On top of TrackRowMenuHandler it adds optional
 * move-on-tap, remove and metadata editing.
 */
public final class TrackMenuAction extends TrackRowMenuHandler {
    public final PlaylistDetailsPrefs settings;
    public final RemoveAtAction selectedCallback;

    public TrackMenuAction(PlaylistDetailsPrefs settings, ContextProvider provider, RemoveAtAction selectedCallback) {
        super(provider);
        this.settings = settings;
        this.selectedCallback = selectedCallback;
    }

    public final boolean moveIfEnabled(DragHandleHolder dragHandleHolder) {
        PlaylistDetailsPrefs prefs = this.settings;

        // The third property delegate is the key used to read the enqueueAll preference.
        KProperty<Object> ref = PlaylistDetailsPrefs.propertyDelegates[2];

        // When the preference is off the result is false, and callers fall through to their other
        // branches.
        if (prefs.enqueueAllPref.getValue(ref)) {
            return moveTrackToPosition(
                TrackRowMenuHandler.getTrackFromClickable(dragHandleHolder),
                prefs.itemList,
                dragHandleHolder.selectedPosition
            );
        }
        return false;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        // The drag id is consumed here only when the move ran and returned true. Otherwise the id
        // checks continue and may reach the base handler.
        if (item.getItemId() == R.id.action_startdrag && moveIfEnabled((DragHandleHolder) buttonHolder)) {
            return true;
        }

        if (item.getItemId() == R.id.action_queue_remove) {
            MetadataViewHolder<?> holder = buttonHolder instanceof DragHandleHolder ? (DragHandleHolder) buttonHolder : null;
            // A holder of any other type sends null to the remove callback.
            Object item2 = (holder != null) ? holder.selectedPosition : null;
            this.selectedCallback.invoke(item2);
            return true;
        }

        if (item.getItemId() == R.id.action_start_metadata_editor) {
            DragHandleHolder holder = buttonHolder instanceof DragHandleHolder ? (DragHandleHolder) buttonHolder : null;
            // When the holder is not a DragHandleHolder, null is passed to the editor.
            FileEntry item3 = (holder != null) ? (FileEntry) holder.getItem() : null;
            PlaylistActions.startMetadataEditor(context, item3);
            return true;
        }

        // Ids not handled here fall through to TrackRowMenuHandler.
        return super.onMenuItemSelected(context, buttonHolder, item);
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable positionCheckable) {
        // The move is tried first, so with the preference on, a tap queues the track only if the
        // move returned false.
        if (moveIfEnabled((DragHandleHolder) positionCheckable)) {
            return true;
        }

        LocalFile track = TrackRowMenuHandler.getTrackFromClickable(positionCheckable);
        if (track != null) {
            // getPrimaryAction comes from TrackRowMenuHandler, and its value is the queue slot
            // passed to postQueueOrder.
            int globalIndex = this.getPrimaryAction();
            MediaActions.postQueueOrder(globalIndex, 9, AppUtils.listOf(track), false);
            return true;
        }
        // A row with no file returns false.
        return false;
    }
}
