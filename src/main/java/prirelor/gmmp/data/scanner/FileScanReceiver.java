/*
 * Hands every received broadcast, with its intent unchanged, to FileScanService.start.
 */
package prirelor.gmmp.data.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards messages to the FileScanService
 */
public class FileScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FileScanService.start(context, intent);
    }
}
