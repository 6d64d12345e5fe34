/*
 * A menu action whose execute calls PlaybackEffectsKt.toggleMono, whose getSelectedIndex reports
 * the string resource R.string.shuffle, and which has no selected id.
 */
package app.action;

import app.menu2.SelectionSource;
import app.playback.PlaybackEffectsKt;

import prirelor.gmmp.R;

public final class ClearCacheAction2 implements MediaAction, SelectionSource {
    @Override
    public final void execute() {
        PlaybackEffectsKt.toggleMono();
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.shuffle;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
