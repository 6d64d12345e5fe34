/*
 * Puts the built-in equalizer presets back through the playback service's DSP controller when the
 * preference is clicked, and confirms this with a short toast.
 */
package prirelor.gmmp.activities;

import android.preference.Preference;
import android.widget.Toast;
import prirelor.gmmp.R;
import prirelor.gmmp.core.MusicService;

/**
 * Reinstalls the built-in equalizer presets (once the playback service is connected).
 */
public class RestorePresetsClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public RestorePresetsClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Without a bound service (no binder, or the binder returns none) nothing is installed and
        // no toast shows, but the click is still reported as handled.
        MusicService service = activity.serviceBinder != null ? activity.serviceBinder.getService() : null;
        if (service != null) {
            service.getDSPController().installPrebuiltPresets(true);
            Toast.makeText(activity, R.string.done, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
