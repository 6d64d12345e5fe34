/*
 * `getLabel` shows a strength of 0..1000 as a percent; `onValueSet` stores it under
 * "audio_virtualizer" only if it changed from the starting value and the fragment still has an
 * activity.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.util.SeekDialogListener;

/**
 * The virtualizer dialog: strength 0..1000, shown in percent (300 as "30%").
 */
public class VirtualizerSeekListener implements SeekDialogListener {
    private final EffectsFragment fragment;
    private final int startValue;

    public VirtualizerSeekListener(EffectsFragment fragment, int startValue) {
        this.fragment = fragment;
        this.startValue = startValue;
    }

    @Override
    public String getLabel(int value) {
        // Integer division truncates, so 305 shows "30%" and 5 shows "0%".
        return String.format("%d%%", value / 10);
    }

    @Override
    public void onValueSet(int value) {
        // Setting the starting value again writes nothing.
        if (value != startValue && fragment.getActivity() != null) {
            PrefUtil.putInt(fragment.getActivity(), "audio_virtualizer", value);
        }
    }
}
