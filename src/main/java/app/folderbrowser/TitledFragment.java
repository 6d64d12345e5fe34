/*
 * A mini-player screen that, after each base reset of its transition state, sets the toolbar title
 * to the folders string, and hands out a new TrackListFragment whenever the base asks for its
 * fragment.
 */
package app.folderbrowser;

import app.miniplayer.BaseMiniPlayerFragment;
import app.ui.base.BaseFragment;
import prirelor.gmmp.R;

public final class TitledFragment extends BaseMiniPlayerFragment {
    @Override // app.miniplayer.BaseMiniPlayerFragment
    public final void resetTransitionState() {
        super.resetTransitionState();
        getToolbar().setTitle(getString(R.string.folders));
    }

    @Override // app.miniplayer.BaseMiniPlayerFragment
    public final BaseFragment<?> createMiniPlayerFragment() {
        return new TrackListFragment();
    }
}
