package app.compat;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.ProxyReceiver;

public final class ReceiverRegistrar {
   /**
    * Flags pass straight through, so the caller decides the receiver's export flags.
    */
   public static void registerReceiver(Context context, ProxyReceiver receiver, IntentFilter filter, int flags) {
      context.registerReceiver(receiver, filter, flags);
   }
}
