package prirelor.gmmp.activities;

import android.preference.Preference;

/**
 * Choosing a picture of one's own as the background opens the picture picker.
 */
public class BackgroundChange implements Preference.OnPreferenceChangeListener {
    private final PrefsActivity activity;

    public BackgroundChange(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("2".equals(String.valueOf(newValue))) {
            activity.pickBackgroundImage();
        }
        return true;
    }
}
