/*
 * On click, posts to the default EventBus a SettingsPage that holds only the general settings
 * screen, with its flag set to true.
 */
package app.grid2;

import android.view.View;

import app.media.AppUtils;
import app.nav.screens.SettingsPage;
import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class EventClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        EventBus.getDefault().post(new SettingsPage(AppUtils.wrapInList(R.xml.settings_general), true));

    }
}
