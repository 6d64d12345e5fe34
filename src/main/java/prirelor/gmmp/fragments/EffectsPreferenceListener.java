/*
 * Rewrites the tempo or virtualizer label on the effects page when its setting changes; other
 * keys, and labels that are null, are ignored.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

/**
 * Shows the tempo and virtualizer settings on the effects page as they change.
 */
public class EffectsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final EffectsFragment fragment;

    public EffectsPreferenceListener(EffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("audio_playback_tempo".equals(key) && fragment.m_TempoTextView != null) {
            fragment.m_TempoTextView.setText(String.format("%d%%", prefs.getInt(key, 100)));
        } else if ("audio_virtualizer".equals(key) && fragment.m_VirtualizerTextView != null) {
            // The stored virtualizer value is divided by ten for display, so 1000 shows as 100%
            // and 350 as 35%.
            fragment.m_VirtualizerTextView.setText(String.format("%d%%", prefs.getInt(key, 0) / 10));
        }
    }
}
