/*
 * Callback for the resizable 4x1 widget picked by index: 0 builds a provider and refreshes its
 * widgets, 1 to 6 read gesture, flag, notification, replay gain, track list and queue completion
 * preferences, and any other index calls stepTempo(false).
 */
package app.widget;

import app.functions.ActionCallback;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.playback.PlaybackEffectsKt;

import app.support.PreferenceDefaults;

import kotlin.Unit;
import prirelor.gmmp.widgets.WidgetResize4x1Provider;

public final class WidgetResize4x1Settings implements ActionCallback {
    public final int index;

    public WidgetResize4x1Settings(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch( this.index) {
            case 0:
                Object object = new WidgetResize4x1Provider();
                ((AbstractWidgetProvider)object).updateWidgets();
                return object;
            case 1:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureFlingDown_nowPlaying, AppPreferences.store(), "nowPlaying_gestureFlingDown");
            case 2:
                return AppPreferences.store().getBoolean("about_fvu", false);
            case 3:
                return AppPreferences.store().getBoolean("notificationSettings_buttonActionsCompact_1", false);
            case 4:
                // The result is boxed as a Float, so callers must unbox it as Float, not Double.
                return AppPreferences.store().getFloat("replaygain_defaultGain", 0.0F);
            case 5:
                return AppPreferences.store().getBoolean("trackListState_enqueueAllOnSelection", true);
            case 6:
                return AppPreferences.store().getInt(1, "queueCompletion_mode");
            default:
                // Any index other than 0 to 6 reaches this branch, so each such call performs a
                // tempo step instead of returning a stored value.
                PlaybackEffectsKt.stepTempo(false);
                return Unit.INSTANCE;
        }
    }
}
