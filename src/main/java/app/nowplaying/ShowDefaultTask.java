package app.nowplaying;

import app.nav.screens.MediaButtonSetupScreen;

/**
 * Scheduled on the main scheduler; supplies a fresh media button setup screen.
 */
public final class ShowDefaultTask implements Runnable {
    @Override
    public final void run() {
        ob.c_2.b().f(new MediaButtonSetupScreen());
    }
}
