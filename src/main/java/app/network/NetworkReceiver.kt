/*
 * Turns connectivity-change broadcasts into network state updates for a listener. getIntentFilter
 * supplies the broadcast action, onReceive handles matching intents, and each one triggers a fresh
 * state read from the connectivity service.
 */
package app.network

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import app.work.Logger2

/**
 * A simple network state receiver that uses [ConnectivityManager.CONNECTIVITY_ACTION]
 * broadcast intent to determine state.
 */
class NetworkReceiver(
  context: Context,
  listener: NetworkStateListener,
) : NetworkReceiverBase(context, listener) {

  val connectivityManager = appContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

  override fun getNetworkState() = getState(connectivityManager)

  override fun getIntentFilter() = IntentFilter(CONNECTIVITY_ACTION)

  override fun onReceive(intent: Intent?) {
    // Intents with any other action are ignored, and a null intent throws at the non-null
    // assertion.
    if (intent!!.action == CONNECTIVITY_ACTION)  {
      Logger2.instance().info(TAG, "Network broadcast received")
      notifyListener(getState(connectivityManager))
    }
  }
}
