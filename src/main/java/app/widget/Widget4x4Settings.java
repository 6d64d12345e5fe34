/*
 * Callback for the 4x4 widget selected by index: 0 builds a provider and refreshes its widgets, 1
 * to 6 read gesture, theme, notification, replay gain, playback and loudness preferences, and any
 * other index calls stepTempo(true).
 */
package app.widget;

import app.functions.ActionCallback;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.playback.PlaybackEffectsKt;

import app.support.PreferenceDefaults;

import kotlin.Unit;
import prirelor.gmmp.widgets.Widget4x4Provider;

public final class Widget4x4Settings implements ActionCallback {
    public final int index;

    public Widget4x4Settings(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch( this.index) {
            case 0:
                Object object = new Widget4x4Provider();
                ((AbstractWidgetProvider)object).updateWidgets();
                return object;
            case 1:
                // The gesture default comes from a string resource through PreferenceDefaults, not
                // from a literal as in the other reads.
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureFlingUp_nowPlaying, AppPreferences.store(), "nowPlaying_gestureFlingUp");
            case 2:
                return AppPreferences.store().getString("theme_baseStyle", "Material Dark");
            case 3:
                return AppPreferences.store().getBoolean("notificationSettings_buttonActionsCompact_0", true);
            case 4:
                return AppPreferences.store().getBoolean("replaygain_preferAlbumGain", true);
            case 5:
                return AppPreferences.store().getBoolean("playbackSettings_stopAfterEachTrack", false);
            case 6:
                return AppPreferences.store().getInt(0, "dspSettings_loudnessGain");
            default:
                // Negative or unexpected indexes also land here, so a wrong index changes tempo
                // instead of failing.
                PlaybackEffectsKt.stepTempo(true);
                return Unit.INSTANCE;
        }
    }
}
