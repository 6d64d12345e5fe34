/*
 * Builds a recents-screen TaskDescription, reordering icon, color and title into the constructor's
 * title, icon, color order.
 */
package app.compat;

import android.app.ActivityManager;

public final class TaskDescriptionHelper {

   public static ActivityManager.TaskDescription createTaskDescription(int icon, int color, String title) {
      return new ActivityManager.TaskDescription(title, icon, color);
   }
}
