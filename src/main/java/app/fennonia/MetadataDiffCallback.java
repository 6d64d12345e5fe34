/*
 * Tells DiffUtil how to compare rules: they are the same row when getValue() matches and have the
 * same contents when equals() holds, so an edited rule with the same value is rebound rather than
 * reinserted.
 */
package app.fennonia;

import androidx.recyclerview.widget.DiffUtil;

import app.smartplaylist.ConfigElement;

public final class MetadataDiffCallback extends DiffUtil.ItemCallback<ConfigElement> {
	@Override
	public boolean areContentsTheSame(final ConfigElement oldItem, final ConfigElement newItem) {
		return  oldItem.equals(newItem);
	}

	@Override
	public boolean areItemsTheSame(final ConfigElement oldItem, final ConfigElement newItem) {
		return oldItem.getValue() == newItem.getValue();
	}
}
