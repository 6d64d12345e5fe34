/*
 * Diff rules for SmartPlaylist lists: identity and content are both judged by equals, so an edited
 * playlist that is no longer equal counts as a removal plus an insertion rather than a change.
 */
package app.galnetix;

import androidx.recyclerview.widget.DiffUtil;

import app.smartplaylist.SmartPlaylist;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        SmartPlaylist old = (SmartPlaylist) oldItem;
        SmartPlaylist neew = (SmartPlaylist) newItem;
        return old.equals(neew);
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        SmartPlaylist old = (SmartPlaylist) oldItem;
        SmartPlaylist neew = (SmartPlaylist) newItem;
        return old.equals(neew);
    }
}
