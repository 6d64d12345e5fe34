/*
 * Sets a preference's summary to its new value as text; for a list preference, the summary is the
 * entry label that matches the value.
 */
package prirelor.gmmp.activities;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a setting's value as its summary (a list setting's entry for it).
 */
public class DefaultSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value shows as an empty summary.
        String value = newValue != null ? newValue.toString() : "";
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(value);
            // findIndexOfValue gives -1 for a value not in the list, and then the raw value is
            // shown. For example, values {"0","1"} with entries {"Off","On"} turn "1" into "On".
            preference.setSummary(index >= 0 && list.getEntries() != null ? list.getEntries()[index] : value);
        } else {
            preference.setSummary(value);
        }
        return true;
    }
}
