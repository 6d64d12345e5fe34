/*
 * A ButterKnife setter that sets each view in a list to enabled or disabled; the index argument is
 * ignored.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Enables or disables views.
 */
public class EffectsEnabledSetter implements ButterKnife.Setter<View, Boolean> {
    @Override
    public void set(View view, Boolean enabled, int index) {
        view.setEnabled(enabled);
    }
}
