/*
 * Handles removing selected entries from the playlist held by the PlaylistDetailsPrefs passed in
 * at construction. It edits the entry list directly, sets isEnabled, and then invalidates the data
 * source factory's latest source.
 */
package app.menu4;

import prirelor.gmmp.R;

import media.playlist.PlaylistDataSourceFactory;
import app.playlist.PlaylistDetailsPrefs;
import app.ui.base.SelectionHost;

import android.content.Context;
import android.view.MenuItem;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class QueueContextMenu extends GenericMenuHandler {
    /**
     * Shared with the caller. Removals change this object's playlist entries and its isEnabled
     * flag.
     */
    public final PlaylistDetailsPrefs queue;

    public QueueContextMenu(Context context, SelectionHost selectionHost, PlaylistDetailsPrefs playlistDetailsPrefs) {
        super(R.menu.context_menu_queue, context, selectionHost);
        this.queue = playlistDetailsPrefs;
    }

    @Override
    public final boolean handleExtraAction(MenuItem menuItem, List<Integer> positions) {
        if (menuItem.getItemId() == R.id.action_remove) {
            // Removing by index shifts every later track down, so the order sortedWith yields decides
            // which tracks go.
            for (Object position : CollectionsKt.sortedWith(positions, java.util.Collections.reverseOrder())) {
                // intValue makes this call remove(int), which removes by index rather than by
                // value.
                this.queue.getPlaylist().entries.remove(((Number) position).intValue());
                // isEnabled is set only when at least one position exists. An empty list skips it
                // but still invalidates and returns true.
                this.queue.isEnabled = true;
            }
            PlaylistDataSourceFactory metadataStore = this.queue.getDataSourceFactory();
            // Invalidation happens only if a factory exists and has produced a latest source.
            // Otherwise the removed entries stay in the list without that refresh.
            if (metadataStore != null && metadataStore.latestSource != null) {
                metadataStore.latestSource.invalidate();
            }
            return true;
        }
        return false;
    }
}
