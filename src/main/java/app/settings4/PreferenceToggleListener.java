/*
 * Adapts a two-argument function callback to set a multi-key checkbox's checked state, from either
 * its persisted value or a supplied flag.
 */
package app.settings4;

import kotlin.jvm.functions.Function2;
import prirelor.gmmp.ui.settings.preference.multikey.MultiKeyCheckBoxPreference;

import kotlin.Unit;
public final class PreferenceToggleListener implements Function2 {
    /**
     * The preference whose checked state each call updates.
     */
    public final MultiKeyCheckBoxPreference preference;

    public PreferenceToggleListener(MultiKeyCheckBoxPreference multiKeyCheckBoxPreference) {
        this.preference = multiKeyCheckBoxPreference;
    }

    // When the first argument is true the persisted value is restored, otherwise the second argument is used
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are cast to Boolean, and the second is read only when the first is false.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        MultiKeyCheckBoxPreference multiKeyCheckBoxPreference = this.preference;
        multiKeyCheckBoxPreference.setChecked(booleanValue ? multiKeyCheckBoxPreference.getPersistedBoolean(false) : ((Boolean) obj2).booleanValue());
        // The function contract needs a return value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
