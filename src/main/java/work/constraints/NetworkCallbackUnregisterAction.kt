/*
 * Unregisters one network callback when invoked, but only while the shared boolean reference is
 * true. A flag left false makes the call log nothing and leave the ConnectivityManager untouched.
 */
package work.constraints

import android.net.ConnectivityManager
import app.work.Logger2
import kotlin.jvm.internal.Ref

internal class NetworkCallbackUnregisterAction(
    private val registeredRef: Ref.BooleanRef,
    private val connectivityManager: ConnectivityManager,
    private val networkCallback: ConstraintNetworkCallback
) :
    () -> Unit {
    override fun invoke() {
        if (registeredRef.element) {
            Logger2.get()
                .log(
                    ConstraintLogTag.TAG,
                    "NetworkRequestConstraintController unregister callback"
                )
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }
}
