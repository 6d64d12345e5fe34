/*
 * Shows the playlist list inside a mini-player page and sets the toolbar's title each time the
 * transition state resets.
 */
package app.playlistlist;

import app.ui.base.BaseFragment;
import app.miniplayer.BaseMiniPlayerFragment;
import prirelor.gmmp.R;

/** The playlist list under a toolbar titled "Playlists" (PlaylistListPage). */
public final class ToolbarTitleFragment extends BaseMiniPlayerFragment {
    @Override
    public final void resetTransitionState() {
        super.resetTransitionState();
        // Set after the super call, so this title is the one the reset leaves on the toolbar.
        getToolbar().setTitle(getString(R.string.playlists));
    }

    @Override
    public final BaseFragment<?> createMiniPlayerFragment() {
        return new PlaylistListFragment();
    }
}
