package app.ads.view;


import prirelor.gmmp.R;
import app.media.AppUtils;

import app.nav.screens.SettingsPage;

import android.view.View;
import org.greenrobot.eventbus.EventBus;

/**
 * Attached to the close button of the metadata view when no banner exists.
 */
public final class AdClickListener implements View.OnClickListener {
    // Posts an event that opens the general settings page
    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new SettingsPage(AppUtils.wrapInList(Integer.valueOf(R.xml.settings_general)), true));
    }
}
