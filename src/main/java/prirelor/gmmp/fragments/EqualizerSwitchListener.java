/*
 * Passes the equalizer switch's state to the fragment's effects object when there is one, and
 * enables or disables the fragment's equalizer controls and balance button to match. Each step is
 * skipped when its target is null, so the switch can fire before the views are bound.
 */
package prirelor.gmmp.fragments;

import android.widget.CompoundButton;

import butterknife.ButterKnife;

import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.theme.ViewInflater;

/**
 * Turns the equalizer on or off; the controls that need it follow.
 */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final EffectsFragment fragment;

    public EqualizerSwitchListener(EffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The effects object is looked up on each change rather than kept, so a change made while
        // none exists only updates the views.
        CastManager effects = fragment.getEffects();
        if (effects != null) {
            effects.setEqualizerEnabled(isChecked);
        }
        if (fragment.m_EQControls != null) {
            ButterKnife.apply(fragment.m_EQControls, EffectsFragment.enabledSetter, isChecked);
        }
        if (fragment.m_BalanceButton != null) {
            ViewInflater.setViewEnabled(fragment.m_BalanceButton, isChecked);
        }
    }
}
