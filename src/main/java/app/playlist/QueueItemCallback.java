/*
 * Diffs paged queue entries as SizedLocalFile values: both the identity check and the content
 * check need equal duration and equal path, so a change to either one counts as a removed and
 * inserted entry rather than an update.
 */
package app.playlist;

import app.files.SizedLocalFile;

import androidx.recyclerview.widget.DiffUtil;

public final class QueueItemCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object o, Object o2) {
        return ((SizedLocalFile) o).duration == ((SizedLocalFile) o2).duration
                && ((SizedLocalFile) o).getPath().equals(((SizedLocalFile) o2).getPath());
    }

    @Override
    public final boolean areItemsTheSame(Object o, Object o2) {
        return ((SizedLocalFile) o).duration == ((SizedLocalFile) o2).duration
                && ((SizedLocalFile) o).getPath().equals(((SizedLocalFile) o2).getPath());
    }
}
