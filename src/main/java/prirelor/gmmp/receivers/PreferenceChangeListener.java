/*
 * Reacts only to the lock-screen control setting, and only once the receiver has a context. It
 * then calls the receiver's updateLockScreen with false and then with true.
 */
package prirelor.gmmp.receivers;

import android.content.SharedPreferences;

/** Shows or hides the lock-screen controls of the headset receiver when that setting changes. */
final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final BluetoothBroadcastReceiver receiver;

    PreferenceChangeListener(BluetoothBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (RemoteControlClientWrapper.PREF_DISABLE_ICS_LOCKSCREEN.equals(key) && receiver.context != null) {
            // False comes first, so the true call runs last with the new value in place.
            receiver.updateLockScreen(receiver.context, false);
            receiver.updateLockScreen(receiver.context, true);
        }
    }
}
