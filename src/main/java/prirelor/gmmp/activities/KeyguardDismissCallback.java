/*
 * Receives the outcome of a request to dismiss the keyguard and only logs it. Errors are logged at
 * warning level and cancellations at debug level; success keeps the base class's empty handling.
 */
package prirelor.gmmp.activities;

import android.app.KeyguardManager;

import prirelor.gmmp.util.Logger;

/**
 * Learns how dismissing the lock screen went (only logged).
 */
public class KeyguardDismissCallback extends KeyguardManager.KeyguardDismissCallback {
    private final LockscreenActivity activity;

    public KeyguardDismissCallback(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissError() {
        Logger.warn("Lockscreen", "Keyguard could not be dismissed");
    }

    @Override
    public void onDismissCancelled() {
        Logger.debug("Lockscreen", "Keyguard dismissal cancelled");
    }
}
