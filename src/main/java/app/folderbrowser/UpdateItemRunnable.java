/*
 * Marks the file at a fixed position of the folder fragment's source items as selected, then binds
 * the fragment's folder observers again to its lifecycle owner when one is set.
 */
package app.folderbrowser;

import androidx.lifecycle.LifecycleOwner;

import app.files.LocalFile;

import java.util.List;

public final class UpdateItemRunnable implements Runnable {
    public final FolderFragment owner;
    public final int position;

    public UpdateItemRunnable(FolderFragment folderFragment, int i) {
        this.owner = folderFragment;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LocalFile localFile;
        FolderFragment folderFragment = this.owner;
        List list = folderFragment.getState().getSourceItems();
        // A null list or a null entry skips the marking, and the observers are still rebound; the
        // position must lie inside the list for get to succeed.
        if (list != null && (localFile = (LocalFile) list.get(this.position)) != null) {
            localFile.setSelected(true);
        }
        LifecycleOwner lifecycleOwner = folderFragment.lifecycleOwner;
        if (lifecycleOwner != null) {
            folderFragment.bindFolderObservers(lifecycleOwner);
        }
    }
}
