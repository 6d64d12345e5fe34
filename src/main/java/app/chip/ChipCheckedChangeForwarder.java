/*
 * Forwards each checked-state change to the listener held in the chip's u field, reading that
 * field on every call so a listener swapped in later is still reached.
 */
package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {

    public final Chip chip;

    public ChipCheckedChangeForwarder(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CompoundButton.OnCheckedChangeListener listener = chip.u;
        // When no listener is set, the change is dropped.
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
