/*
 * Posts a SettingsPage event on run, listing only the now-playing settings XML and passing true as
 * its second argument.
 */
package app.nowplaying;

import app.nav.screens.SettingsPage;

import app.media.AppUtils;
import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class ShowPreferencesTask implements Runnable {
    @Override
    public final void run() {
        EventBus.getDefault().post(new SettingsPage(AppUtils.wrapInList(R.xml.settings_now_playing), true));
    }
}
