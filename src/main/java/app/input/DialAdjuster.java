package app.input;

import android.content.Context;

import app.library4.VolumeController;

/**
 * Turns movement into a change of the dial level.
 */
public final class DialAdjuster implements Adjustable {
    public final VolumeController dial;

    public DialAdjuster(Context context) {
        this.dial = new VolumeController(context, true);
    }

    @Override
    public final void adjust(float dy) {
        VolumeController vc = this.dial;
        // Runs before vc.volume is read below; e.g. dy = 150 adds 0.1.
        vc.initVolume();
        // Scale the movement down into a small change of the current level
        vc.setVolumeLevel(dy / 1500.0F + vc.getNormalizedVolume());
    }
}
