package app.scanner;

import android.content.Context;
import android.content.Intent;

import app.scanner2.ScanRequestHandler;

import prirelor.gmmp.scanner.ScannerService;

public final class ScannerStarter implements ScanRequestHandler {

    //
    // Public
    //

    @Override
    public final void handle(Context context, Intent intent) {

        // Look for an existing connection.
        ScannerServiceConnection connection = ScannerStarter.connection;

        // If there isn't an existing connection, then create and bind it now.
        if (connection == null) {
            // The application context keeps the binding independent of the calling component's
            // lifetime.
            var ctx = context.getApplicationContext();
            connection = new ScannerServiceConnection(ctx);
            connection.autoStarted = true;
            var intent1 = new Intent(ctx, ScannerService.class);
            // BIND_AUTO_CREATE starts the service if it is not running.
            ctx.getApplicationContext().bindService(intent1, connection, Context.BIND_AUTO_CREATE);

            ScannerStarter.connection = connection;
        }

        // Then pass the intent to the service.
        var scannerService = connection.scannerService;
        // Only the newest pending intent is kept. An earlier undelivered one is replaced.
        if (scannerService != null) {
            // If the service is already bound then just handle the request now.
            scannerService.handleIntent(intent);

        } else {
            //  Otherwise, store the intent so that the request will be handled when the service binds.
            connection.pendingIntent = intent;
        }
    }


    /**
     * Set once by the first request and reused by all later ones. Nothing here clears it.
     */
    public static ScannerServiceConnection connection;
    public static final ScannerStarter INSTANCE = new ScannerStarter();

}
