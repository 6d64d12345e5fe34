/*
 * Removes one user's key from the shared callback table when invoked. When the table becomes
 * empty, it unregisters the single shared network callback and resets the static callback
 * reference and the registered flag.
 */
package work.constraints

import android.net.ConnectivityManager
import app.work.Logger2

internal class SharedNetworkUnregisterAction(
    private val sharedKey: SharedCallbackKey,
    private val connectivityManager: ConnectivityManager,
    private val sharedCallback: SharedNetworkCallback,
) :
    () -> Unit {
    override fun invoke() {
        // Holding the shared lock makes the removal, the emptiness check and the teardown one step
        // relative to other code that synchronizes on the same lock.
        synchronized(SharedNetworkCallback.lock) {
            SharedNetworkCallback.callbacks.remove(sharedKey)
            if (SharedNetworkCallback.callbacks.isEmpty()) {
                Logger2.get()
                    .log(
                        ConstraintLogTag.TAG,
                        "NetworkRequestConstraintController unregister shared callback"
                    )
                connectivityManager.unregisterNetworkCallback(sharedCallback)
                SharedNetworkCallback.sharedCallback = null
                SharedNetworkCallback.isRegistered = false
            }
        }
    }
}
