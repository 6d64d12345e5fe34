/*
 * Wraps two Android calls: one creates a low-importance notification channel with a fixed id and a
 * caller-given name, the other starts a foreground service.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class NotificationHelper {

   public static NotificationChannel createChannel(String name) {
      return new NotificationChannel("cast_remote_display_local_service", name, NotificationManager.IMPORTANCE_LOW);
   }

   public static void startForegroundService(Context context, Intent intent) {
      // The started service must call startForeground within the system's time limit.
      context.startForegroundService(intent);
   }
}
