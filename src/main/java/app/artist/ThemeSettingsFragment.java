/*
 * A mini player fragment whose child is a new NowPlayingFragment on each call.
 */
package app.artist;

import app.contract.MiniPlayerFragment;

import app.ui.base.BaseFragment;

public final class ThemeSettingsFragment extends MiniPlayerFragment {

    @Override
    public BaseFragment<?> createChildFragment() {
        return new NowPlayingFragment();
    }
}
