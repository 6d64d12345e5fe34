/*
 * Mini-player screen for bookmarks: each transition reset sets the toolbar title to the bookmarks
 * string, and its content fragment is a new BookmarkListFragment.
 */
package app.gallery;

import app.ui.base.BaseFragment;
import app.miniplayer.BaseMiniPlayerFragment;
import prirelor.gmmp.R;

public final class ToolbarTitleFragment extends BaseMiniPlayerFragment {
    @Override
    public final void resetTransitionState() {
        super.resetTransitionState();
        getToolbar().setTitle(getString(R.string.bookmarks));
    }

    @Override
    public final BaseFragment<?> createMiniPlayerFragment() {
        return new BookmarkListFragment();
    }
}
