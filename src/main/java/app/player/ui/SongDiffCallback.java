/*
 * DiffUtil item callback for tracks in the paged queue: two items are the same track when their
 * file offsets match, and unchanged when Track.equals holds.
 */
package app.player.ui;

import app.media.Track;

import androidx.recyclerview.widget.DiffUtil;

public final class SongDiffCallback extends DiffUtil.ItemCallback {
	@Override
	public final boolean areItemsTheSame(Object oldItem, Object newItem) {
		return ((Track) oldItem).fileOffset == ((Track) newItem).fileOffset;
	}

	@Override
	public final boolean areContentsTheSame(Object oldItem, Object newItem) {
		return ((Track) oldItem).equals((Track) newItem);
	}
}
