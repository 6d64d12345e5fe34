/*
 * Turns a seek dialog percent into a label and a balance, so that -100 to 100 becomes -1.0 to 1.0.
 * The balance goes to CastManager only when it differs from the value the dialog opened with. The
 * balance text on the effects page is updated either way.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.R;
import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.util.SeekDialogListener;

/**
 * The balance dialog: -100 (left) to 100 (right) percent.
 */
public class BalanceSeekListener implements SeekDialogListener {
    private final EffectsFragment fragment;
    private final CastManager effects;
    private final double startBalance;

    public BalanceSeekListener(EffectsFragment fragment, CastManager effects, double startBalance) {
        this.fragment = fragment;
        this.effects = effects;
        this.startBalance = startBalance;
    }

    @Override
    public String getLabel(int percent) {
        if (fragment.getActivity() == null) {
            // Without an activity the string resources cannot be read, so only the bare number is
            // shown.
            return String.valueOf(percent);
        }
        if (percent == 0) {
            return fragment.getString(R.string.center);
        }
        return String.format("%s %d%%", fragment.getString(percent < 0 ? R.string.left : R.string.right), Math.abs(percent));
    }

    @Override
    public void onValueSet(int percent) {
        double balance = percent / 100.0;
        if (balance != startBalance) {
            effects.setBalance(balance);
        }
        if (fragment.m_BalanceTextView != null) {
            fragment.m_BalanceTextView.setText(getLabel(percent));
        }
    }
}
