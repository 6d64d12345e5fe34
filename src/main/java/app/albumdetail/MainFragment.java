/*
 * Album detail mini-player screen whose child content is a NowPlayingFragment, created anew on
 * each createChildFragment call.
 */
package app.albumdetail;

import app.contract.MiniPlayerFragment;

import app.ui.base.BaseFragment;

public final class MainFragment extends MiniPlayerFragment {
    @Override
    public final BaseFragment<?> createChildFragment() {
        return new NowPlayingFragment();
    }
}
