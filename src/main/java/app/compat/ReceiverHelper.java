/*
 * Registers broadcast receivers in three ways. The first uses a Context with a fixed flag. The
 * second uses a Context with the Play Billing broadcast permission, so only senders holding it
 * reach the receiver. The third uses a Cast remote display service with a fixed flag.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;



public final class ReceiverHelper {

   public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
      context.registerReceiver(receiver, filter, 3);
   }

   public static void registerBillingReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
      String BILLING_PERMISSION = "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST";
      // A null scheduler makes onReceive run on the main thread.
      context.registerReceiver(receiver, filter, BILLING_PERMISSION, null, flags);
   }

   public static void registerServiceReceiver(CastRemoteDisplayLocalService service, BroadcastReceiver receiver, IntentFilter filter) {
      service.registerReceiver(receiver, filter, 4);
   }
}
