/*
 * Tells DiffUtil how to compare LocalFile rows: identity is LocalFile.equals, and contents count
 * as unchanged only when neither side is selected.
 */
package app.folderbrowser;

import androidx.recyclerview.widget.DiffUtil;

import app.files.LocalFile;

public final class TrackDiffCallback extends DiffUtil.ItemCallback {
    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        LocalFile localFile = (LocalFile) obj;
        LocalFile localFile2 = (LocalFile) obj2;
        // A selected file is always reported as changed, so its row is rebound even when the two
        // files are equal.
        return localFile.equals(localFile2) && !localFile.getSelected() && !localFile2.getSelected();
    }

    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        return ((LocalFile) obj).equals((LocalFile) obj2);
    }
}
