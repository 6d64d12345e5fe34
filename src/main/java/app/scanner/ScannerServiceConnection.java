/*
 * Tracks the bound ScannerService and holds at most one intent to deliver once binding completes.
 * ScannerStarter binds this connection with BIND_AUTO_CREATE and, while scannerService is null,
 * stores the latest intent in pendingIntent. onServiceConnected then hands that intent to the
 * service. onServiceDisconnected clears the service, so later requests are queued again.
 */
package app.scanner;

import app.util.AppUtils;
import app.util.ServiceBinder;

import app.helpers.LogTagged;

import app.util3.DebugLog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import prirelor.gmmp.scanner.ScannerService;

public final class ScannerServiceConnection implements ServiceConnection, LogTagged {

    //
    // Public
    //

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        AppUtils.logDebug(this, "ScannerService is bound");

        try {
            var svcBinder = serviceBinder instanceof ServiceBinder ? (ServiceBinder) serviceBinder : null;

            // A binder that is not a ServiceBinder leaves scannerService null.
            scannerService = svcBinder != null ? (ScannerService) svcBinder.service.get() : null;

            if ((pendingIntent != null) && (scannerService != null)) {
                scannerService.handleIntent(pendingIntent);
            }

            // Cleared whether or not the service was found, so each queued intent is offered at
            // most once.
            pendingIntent = null;
        } catch (Throwable e) {
            // Any error during connection is logged and swallowed, so this binding callback never
            // throws.
            DebugLog.error("safeRun", e.getMessage(), e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AppUtils.logDebug(this, "ScannerService is unbound");

        scannerService = null;
    }


    //
    // Properties
    //

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getDefaultLogTag(this);
    }

    public boolean autoStarted;
    public ScannerService scannerService;
    public Intent pendingIntent;
    public final Context context;

    //
    // Constructors
    //

    public ScannerServiceConnection(Context context) {
        this.context = context;
    }

}
