/*
 * Mini-player screen for lyric details: it reports itself as not enabled, supplies a
 * LyricDetailsFragment as its content, and sets the toolbar title to the lyrics string after every
 * transition reset.
 */
package app.ui.preferences;

import app.miniplayer.BaseMiniPlayerFragment;

import app.ui.base.BaseFragment;
import prirelor.gmmp.R;

public final class PreferencesFragment
extends BaseMiniPlayerFragment {
    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final BaseFragment<?> createMiniPlayerFragment() {
        return new LyricDetailsFragment();
    }

    @Override
    public final void resetTransitionState() {
        super.resetTransitionState();
        this.getToolbar().setTitle(this.getString(R.string.lyrics));
    }
}
