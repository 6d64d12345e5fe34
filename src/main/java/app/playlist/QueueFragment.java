/*
 * Mini player screen whose child content is a new PlaylistDetailsFragment on each call.
 */
package app.playlist;

import app.contract.MiniPlayerFragment;

import app.ui.base.BaseFragment;

public final class QueueFragment extends MiniPlayerFragment {
    @Override
    public final BaseFragment<?> createChildFragment() {
        return new PlaylistDetailsFragment();
    }
}
