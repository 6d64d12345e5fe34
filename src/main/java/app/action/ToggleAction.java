/*
 * A menu action fixed at construction to one boolean. execute passes that boolean to
 * PlaybackEffectsKt.stepTempo, and the constructor uses it to pick the title resource.
 */
package app.action;

import app.events.EventSubscriber;
import app.helpers.LogTagged;
import app.menu2.SelectionSource;
import app.playback.PlaybackEffectsKt;

import prirelor.gmmp.R;

public final class ToggleAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    public final boolean enabled;

    public final int titleRes;

    public ToggleAction(boolean enabled) {
        this.enabled = enabled;
        // true selects R.string.playlist_random_mode_on and false selects
        // R.string.playlist_random_mode_off; because both fields are final, the choice never
        // changes later.
        this.titleRes = enabled ? R.string.playlist_random_mode_on : R.string.playlist_random_mode_off;
    }

    @Override
    public final void execute() {
        PlaybackEffectsKt.stepTempo(enabled);
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return titleRes;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
