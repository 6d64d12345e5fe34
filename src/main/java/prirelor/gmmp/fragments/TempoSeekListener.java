/*
 * `getLabel` shows a percent value as a multiplier; `onValueSet` stores it under
 * "audio_playback_tempo" only if it changed from the starting value and the fragment still has an
 * activity.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.util.SeekDialogListener;

/**
 * The tempo dialog: percent of normal speed, shown as a multiplier (125 as "1.25x").
 */
public class TempoSeekListener implements SeekDialogListener {
    private final EffectsFragment fragment;
    private final int startTempo;

    public TempoSeekListener(EffectsFragment fragment, int startTempo) {
        this.fragment = fragment;
        this.startTempo = startTempo;
    }

    @Override
    public String getLabel(int value) {
        // Example: 75 gives "0.75x". The default locale's decimal separator is used, so some
        // locales show "0,75x".
        return String.format("%.2fx", value / 100.0);
    }

    @Override
    public void onValueSet(int value) {
        // Setting the starting value again writes nothing.
        if (value != startTempo && fragment.getActivity() != null) {
            PrefUtil.putInt(fragment.getActivity(), "audio_playback_tempo", value);
        }
    }
}
