/*
 * Posts a MediaButtonSetupScreen event to the default EventBus each time it runs.
 */
package app.nowplaying;

import app.nav.screens.MediaButtonSetupScreen;
import org.greenrobot.eventbus.EventBus;

public final class ShowDefaultTask implements Runnable {
    @Override
    public final void run() {
        EventBus.getDefault().post(new MediaButtonSetupScreen());
    }
}
