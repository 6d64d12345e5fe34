/*
 * Writes the switch's new state to the boolean preference under the given key on each change.
 * Nothing is written while the fragment is detached, since there is then no activity to reach the
 * preferences through.
 */
package prirelor.gmmp.fragments;

import android.widget.CompoundButton;

import prirelor.gmmp.util.PrefUtil;

/**
 * Keeps a switch of the effects page in its setting.
 */
public class PreferenceSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final EffectsFragment fragment;
    private final String key;
    private final boolean defaultValue;

    public PreferenceSwitchListener(EffectsFragment fragment, String key, boolean defaultValue) {
        this.fragment = fragment;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (fragment.getActivity() != null) {
            PrefUtil.putBoolean(fragment.getActivity(), key, isChecked);
        }
    }
}
