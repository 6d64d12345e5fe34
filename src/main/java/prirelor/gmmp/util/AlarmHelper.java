package prirelor.gmmp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * Schedules a one-off alarm a number of milliseconds from now, waking the device if needed.
 */
public class AlarmHelper {
    private AlarmHelper() {
    }

    public static void schedule(Context context, long delayMillis, PendingIntent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, intent);
        }
    }
}
