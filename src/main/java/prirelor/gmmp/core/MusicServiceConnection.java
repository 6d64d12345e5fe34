/*
 * Binds to MusicService through the application context and exposes its instance once the binder
 * arrives. A static reference count shared by every instance tracks live connections. Each connect
 * disables the service's idle timeout, and it is re-enabled only when the count falls to zero on
 * unbind. get returns null before bindTo, while the connection is pending, and after unbindFrom.
 */
package prirelor.gmmp.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.LocalBinder;

// Manage Service connection
public class MusicServiceConnection implements ServiceConnection {
    private static final String TAG = "MusicServiceConnection";

    public final static String ERROR_NOT_FOUND = "MusicService not found";
    /**
     * Shared by all instances. It rises once per connect and falls at most once per instance on
     * unbind.
     */
    private static int sm_RefCount = 0;
    /**
     * Keeps a repeated unbind from decrementing the shared count twice.
     */
    private boolean m_Counted = false;
    protected MusicService m_MusicService;
    boolean m_MusicServiceBound;
    private Context m_Context;

    // constructors
    public MusicServiceConnection(Context context) {
        m_MusicServiceBound = false;
        m_Context = context;
        m_MusicService = null;
    }

    /**
     * Clearing the context also makes finalize skip unbinding. This method does not unbind by
     * itself.
     */
    public void destroy() {
        m_Context = null;
        m_MusicService = null;
    }

    // unbind when collected
    @Override
    protected void finalize() {
        try {
            if (m_Context != null)
                m_Context.getApplicationContext().unbindService(this);

            super.finalize();
        } catch (Throwable t) {
            // do nothing
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        GMLog.v(TAG, "onServiceConnected()");

        // We've bound to MusicService, cast the IBinder and get MusicService instance
        LocalBinder binder = (LocalBinder) service;
        // This assumes the service hands back a LocalBinder. Any other binder type throws
        // ClassCastException.
        m_MusicService = (MusicService) binder.getService();

        // track ref counts to support multiple units of work from UI
        sm_RefCount++;
        m_Counted = true;

        // keep the service from timing out while bound
        if (m_MusicService != null)
            m_MusicService.setAllowIdleTimeout(false);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        GMLog.v(TAG, "onServiceDisconnected()");

        m_MusicService = null;
    }

    public void bindTo() {
        if (!m_MusicServiceBound) {
            GMLog.d(TAG, "Binding to Music Service");

            Intent intent = new Intent(m_Context, MusicService.class);
            m_Context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            // The flag is set as soon as bindService is called, before onServiceConnected runs, so
            // get can return null in the meantime.
            m_MusicServiceBound = true;
        }
    }

    public void unbindFrom() {
        // Detach our existing connection.
        if (m_MusicServiceBound) {
            if (m_Counted) {
                sm_RefCount--;
                m_Counted = false;
            }

            // Only the last counted connection re-enables the idle timeout. Others leave it off
            // for the remaining users.
            if (sm_RefCount <= 0)
                if (m_MusicService != null)
                    m_MusicService.setAllowIdleTimeout(true);

            // Unbinds through the application context, the same one bindTo used.
            m_Context.getApplicationContext().unbindService(this);

            m_MusicServiceBound = false;
        }
    }

    public MusicService get() {
        if (m_MusicServiceBound)
            return m_MusicService;
        else
            return null;
    }
}
