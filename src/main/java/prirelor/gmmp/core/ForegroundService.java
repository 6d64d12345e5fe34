package prirelor.gmmp.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import prirelor.gmmp.util.GMLog;

import java.lang.reflect.Method;

/**
 * Moves the service in and out of the foreground through reflection. It uses
 * startForeground/stopForeground where present and setForeground otherwise.
 */
public abstract class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";

    // Service method signatures looked up by reflection.
    private static final Class<?>[] s_SetForegroundSignature = new Class[]{boolean.class};
    private static final Class<?>[] s_StartForegroundSignature = new Class[]{int.class, Notification.class};
    private static final Class<?>[] s_StopForegroundSignature = new Class[]{boolean.class};
    // references to the real methods
    private Method m_StartForeground;
    private Method m_StopForeground;
    private Method m_SetForeground;

    // work around if there is no foreground support
    private NotificationManager m_NM;

    @Override
    public void onCreate() {
        super.onCreate();

        m_NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getClass() is the runtime subclass, and getMethod also finds public methods it inherits
        // from Service.
        try {
            m_StartForeground =
                    getClass().getMethod("startForeground", s_StartForegroundSignature);
            m_StopForeground =
                    getClass().getMethod("stopForeground", s_StopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            m_StartForeground = m_StopForeground = null;

            try {
                m_SetForeground =
                        getClass().getMethod("setForeground", s_SetForegroundSignature);
            } catch (NoSuchMethodException ex) {
                // Without either API the service can't enter the foreground, so onCreate fails.
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    protected void startForegroundCompat(int notId, Notification notification) {
        GMLog.i(TAG, "Service running in foreground");

        // If we have the new startForeground API, then use it.
        if (m_StartForeground != null) {
            invokeMethod(m_StartForeground, new Object[]{notId, notification});
        }
        // Fall back on the old API.
        else {
            // setForeground shows no notification, so it is posted here.
            invokeMethod(m_SetForeground, new Object[]{Boolean.TRUE});
            m_NM.notify(notId, notification);
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    protected void stopForegroundCompat(int notId, boolean success) {
        GMLog.d(TAG, "Service running in background");

        // If we have the new stopForeground API, then use it.
        if (m_StopForeground != null) {
            try {
                // Failures are logged as warnings and not rethrown.
                m_StopForeground.invoke(this, success);
            } catch (Exception ex) {
                GMLog.w(TAG, "Unable to invoke stopForeground", ex);
            }
        }
        // Fall back on the old API.
        else {
            invokeMethod(m_SetForeground, new Object[]{Boolean.FALSE});

            // The notification is removed only when success is true, matching the boolean passed
            // on the newer path.
            if (success)
                m_NM.cancel(notId);
        }
    }

    /**
     * Reflection errors are logged and swallowed, so a failed call leaves the service's foreground
     * state unchanged.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (Exception ex) {
            GMLog.e(TAG, "Unable to invoke method", ex);
        }
    }
}
