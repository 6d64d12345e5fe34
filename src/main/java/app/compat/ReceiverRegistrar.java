/*
 * Passes a receiver, filter and caller-chosen flags straight to Context.registerReceiver; the
 * caller must unregister it before the context goes away.
 */
package app.compat;

import android.content.Context;
import android.content.IntentFilter;

import android.content.BroadcastReceiver;

public final class ReceiverRegistrar {
   public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
      context.registerReceiver(receiver, filter, flags);
   }
}
