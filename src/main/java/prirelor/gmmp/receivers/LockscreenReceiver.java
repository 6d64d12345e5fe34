package prirelor.gmmp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import prirelor.gmmp.activities.LockscreenActivity;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.GMLog;

/**
 * This is our broadcast receiver that receives our intents, and shows
 * the lock-screen if conditions are appropriate.
 */
public class LockscreenReceiver extends BroadcastReceiver {
    /**
     * Our debug logging tag.
     */
    private static final String TAG = "LockReceiver";

    /**
     * True if the screen is on.
     */
    boolean m_ScreenOn;

    /**
     * A reference to the parent service.
     */
    MusicService m_MusicService;

    /**
     * Starts our receiver.  We register for intent notifications here.
     *
     * @param TheMusicService The music service that owns us - we'll use it to tell
     *                        if music is playing of course.
     */
    public void start(MusicService TheMusicService) {
        // The screen is assumed to be on at start, so the first SCREEN_ON does not force the
        // lock-screen.
        m_ScreenOn = true;

        m_MusicService = TheMusicService;

        // The same receiver is registered three times. The single unregisterReceiver in stop
        // removes all of these filters.
        m_MusicService.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        m_MusicService.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // PLAY leaves m_ScreenOn unchanged, so starting playback while the screen is off shows the
        // lock-screen.
        m_MusicService.registerReceiver(this, new IntentFilter("prirelor.gmmp.action.PLAY"));
    }

    /**
     * Unregisters from the service passed to start(), not from the argument.
     */
    public void stop(MusicService TheMusicService) {
        m_MusicService.unregisterReceiver(this);
        m_MusicService = null;
    }

    /**
     * Our broadcast receive implementation.  Looks for intents from the OS indicating
     * changes in the screen on/off status, and shows the lock-screen if music is
     * playing and the screen is off or has just turned back on.
     *
     * @param TheContext The context originating the request.
     * @param TheIntent  The incoming intent.
     */
    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        /* Intent ignored. */
        if (TheIntent == null)
            return;

        /* We may have bad intent action. */
        String action = TheIntent.getAction();
        if (action == null || action.equals(""))
            return;

        /* Set when the screen turns back on after being off. */
        boolean force_lockscreen = false;

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // The lock-screen is forced only on an off-to-on change, not on repeated SCREEN_ON
            // broadcasts.
            force_lockscreen = !m_ScreenOn;
            m_ScreenOn = true;
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            m_ScreenOn = false;
        }

        // Null after stop(), so any late broadcasts are ignored.
        if (m_MusicService != null) {
            int state = m_MusicService.getState();
            /* 2 = playing */
            if (state == 2 && (!m_ScreenOn || force_lockscreen)) {
                /* Show our lock-screen. */
                Intent lock_screen_intent = new Intent(TheContext.getApplicationContext(), LockscreenActivity.class);
                lock_screen_intent.setAction(Intent.ACTION_MAIN);
                lock_screen_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                lock_screen_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending_intent = PendingIntent.getActivity(TheContext, 0, lock_screen_intent, 0);
                try {
                    pending_intent.send();
                } catch (PendingIntent.CanceledException ex) {
                    GMLog.e(TAG, ex);
                }
            }
        }
    }
}
