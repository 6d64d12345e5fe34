package prirelor.gmmp.loaders;

import androidx.fragment.app.Fragment;

/**
 * Told once a page's first load has finished.
 */
public interface PendingLoadListener {
    void onLoaded(Fragment page);
}
