/*
 * Forwards the app's view and navigate broadcasts to one listener, which does the real work. start
 * registers the same receiver under five filters, stop removes them, and registerListener sets or
 * replaces the single callback.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import prirelor.gmmp.util.GMLog;

public class UIControlReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_VIEW_FOLDER = "prirelor.gmmp.action.VIEW_FOLDER";
    public static final String INTENT_ACTION_VIEW_ALBUM = "prirelor.gmmp.action.VIEW_ALBUM";
    public static final String INTENT_ACTION_VIEW_ARTIST = "prirelor.gmmp.action.VIEW_ARTIST";
    public static final String INTENT_ACTION_VIEW_GENRE = "prirelor.gmmp.action.VIEW_GENRE";
    public static final String INTENT_ACTION_NAVIGATE = "prirelor.gmmp.action.NAVIGATE";
    public static final String INTENT_EXTRA_ACTIVITY_NAME = "ActivityName";

    private static final String TAG = "UIControlReceiver";
    private OnNewUIControlActionListener m_Listener;

    public void destroy() {
        m_Listener = null;
    }

    public void start(Context TheContext) {

        GMLog.d(TAG, "starting");

        TheContext.registerReceiver(this, new IntentFilter(INTENT_ACTION_VIEW_ALBUM));
        TheContext.registerReceiver(this, new IntentFilter(INTENT_ACTION_VIEW_ARTIST));
        TheContext.registerReceiver(this, new IntentFilter(INTENT_ACTION_VIEW_FOLDER));
        TheContext.registerReceiver(this, new IntentFilter(INTENT_ACTION_VIEW_GENRE));
        TheContext.registerReceiver(this, new IntentFilter(INTENT_ACTION_NAVIGATE));
    }

    public void stop(Context TheContext) {
        try {
            GMLog.d(TAG, "stopping");
            // One unregister call removes all five registrations. An exception, for example when
            // start never ran, is logged instead of thrown.
            TheContext.unregisterReceiver(this);
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }
    }

    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        // A broadcast that arrives with no listener set, before registerListener or after destroy,
        // is dropped.
        if (m_Listener != null) {
            m_Listener.onAction(TheContext, TheIntent);
        }
    }

    public void registerListener(OnNewUIControlActionListener Listener) {
        // Replaces any listener set earlier; only one is kept.
        m_Listener = Listener;
    }

    public interface OnNewUIControlActionListener {
        public void onAction(Context TheContext, Intent TheIntent);
    }
}
