/*
 * Makes the tapped skin the current one. Its package name is stored in the default preferences,
 * the skin is loaded through the SkinManager singleton, and the skin screen closes.
 */
package prirelor.gmmp.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import prirelor.gmmp.skin.SkinManager;

/**
 * Choosing a skin makes it the current one and closes the skin screen.
 */
public class SkinItemClickListener implements AdapterView.OnItemClickListener {
    private final SkinSelectorActivity activity;

    public SkinItemClickListener(SkinSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row of the list is a Bundle that describes one skin.
        Bundle skin = (Bundle) parent.getItemAtPosition(position);
        String name = skin.getString(SkinManager.GMMP_SKIN_PACKAGE_NAME);
        // A row without a package name changes nothing, but the screen still closes.
        if (name != null) {
            // The preference is written before loadSkin runs, so the choice is already stored when
            // loading starts.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(SkinManager.PREF_CURRENT_SKIN, name).apply();
            SkinManager.getInstance().loadSkin(activity);
        }
        activity.finish();
    }
}
