/*
 * Manages one binding to MusicService and holds the service instance once it connects. bind starts
 * the binding at most once while bound is set, and unbind releases it. Both go through the
 * application context, since Android requires unbinding on the context that bound. service stays
 * null until onServiceConnected runs and is cleared on disconnect, so callers must check it.
 * finalize also tries an unbind and ignores any error.
 */
package app.playback;

import app.util.ServiceBinder;
import app.util3.DebugLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import prirelor.gmmp.playback.service.MusicService;

import java.util.ArrayList;

public final class MusicServiceConnection implements ServiceConnection {
    public boolean bound;
    public final Context context;

    public MusicService service;

    public MusicServiceConnection(Context context) {
        this.bound = false;
        this.context = context;
        this.service = null;
    }

    public final void bind() {
        if (!this.bound) {
            DebugLog.info("MusicServiceConnection", "Binding to Music Service");
            Context applicationContext = this.context;
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; bound is
            // set immediately, before the connection callback arrives.
            applicationContext.getApplicationContext().bindService(new Intent(applicationContext, MusicService.class), this, 1);
            this.bound = true;
        }
    }

    @Override
    public final void finalize() {
        try {
            super.finalize();
            if (this.context != null) {
                context.getApplicationContext().unbindService(this);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            ArrayList<String> entries = DebugLog.entries;
            // The binder must be a ServiceBinder; any failure in the cast or lookup is logged, and
            // service keeps its previous value.
            this.service = (MusicService) ((ServiceBinder) iBinder).service.get();
        } catch (Throwable th) {
            DebugLog.logException("MusicServiceConnection", th);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        ArrayList<String> entries = DebugLog.entries;
        this.service = null;
    }

    public final void unbind() {
        try {
            if (this.bound) {
                this.context.getApplicationContext().unbindService(this);
                this.bound = false;
            }
        } catch (Throwable th) {
            DebugLog.logError("MusicServiceConnection", "Error in MusicServiceConnection unbind: " + th.getMessage());
        }
    }
}
