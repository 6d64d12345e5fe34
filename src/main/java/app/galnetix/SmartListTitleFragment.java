/*
 * Mini-player screen for smart playlists: each transition reset sets the toolbar title to the
 * smart_playlists string, and its content fragment is a new GridFragment.
 */
package app.galnetix;

import app.ui.base.BaseFragment;
import app.miniplayer.BaseMiniPlayerFragment;
import prirelor.gmmp.R;

public final class SmartListTitleFragment extends BaseMiniPlayerFragment {
    @Override
    public final void resetTransitionState() {
        super.resetTransitionState();
        getToolbar().setTitle(getString(R.string.smart_playlists));
    }

    @Override
    public final BaseFragment<?> createMiniPlayerFragment() {
        return new GridFragment();
    }
}
