package app.player.ui;

import app.media.Track;

import androidx.recyclerview.widget.q_2;

public final class SongDiffCallback extends q_2.e_2 {
	@Override
	public final boolean l(Object oldItem, Object newItem) {
		// The same fileOffset counts as the same item, matching QueueAdapter.getItemId.
		return ((Track) oldItem).fileOffset == ((Track) newItem).fileOffset;
	}

	@Override
	public final boolean b(Object oldItem, Object newItem) {
		// Contents are compared with Track.equals.
		return ((Track) oldItem).equals((Track) newItem);
	}
}
