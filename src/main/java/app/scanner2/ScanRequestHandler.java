/*
 * Receives a scan request as an application context and an intent.
 */
package app.scanner2;

import android.content.Context;
import android.content.Intent;

public interface ScanRequestHandler {
    void handle(Context appContext, Intent scanIntent);
}
