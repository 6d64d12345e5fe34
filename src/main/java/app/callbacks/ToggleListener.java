/*
 * On each checked-state change, flips the boolean preference held in the view model's
 * playerSettings, inverting the stored value rather than copying the button's new state.
 */
package app.callbacks;

import android.widget.CompoundButton;


import optional.Preference2;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final EqualizerMenuHandler host;

    public ToggleListener(EqualizerMenuHandler host) {
        this.host = host;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Preference2<Boolean> value = this.host.getViewModel().playerSettings.getValue();
        value.setValue(!value.getValue());
    }
}
