/*
 * Routes changes of a few preference keys to the settings screen's refresh methods; all other keys
 * are ignored.
 */
package prirelor.gmmp.activities;

import android.content.SharedPreferences;

/**
 * Keeps the settings screen's dependent entries and summaries in step with the settings.
 */
public class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final PrefsActivity activity;

    public PrefsChangeListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Newer Android versions pass a null key when the preferences are cleared, and none of the
        // cases below apply to it.
        if (key == null) {
            return;
        }
        if (key.equals("gen_headset_plug_pauseplay3")) {
            // Resume on headset plug is enabled only while the pause/play setting is not empty. A
            // missing setting defaults to "0,1,2" and so counts as set.
            activity.setHeadsetResumeEnabled(!"".equals(prefs.getString(key, "0,1,2")));
        } else if (key.equals("bookmarks_auto_long_tracks_length")) {
            activity.updateLongTracksSummary();
        } else if (key.equals("audio_dsp_limiter_attack") || key.equals("audio_dsp_limiter_release")) {
            activity.updateLimiterSummaries();
        } else if (key.startsWith("np_metadata_custom")) {
            activity.initCustomMetadata();
        }
    }
}
