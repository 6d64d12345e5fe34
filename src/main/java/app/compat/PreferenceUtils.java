/*
 * Removes any number of preference keys with one editor.
 */
package app.compat;

import android.content.SharedPreferences;

public final class PreferenceUtils {
   public static final void removePreferences(SharedPreferences preferences, String... keys) {
      SharedPreferences.Editor editor = preferences.edit();
      for (String key : keys) {
         editor.remove(key);
      }
      // One apply for all keys, so the removals are saved together; apply writes to disk in the
      // background, and absent keys are ignored.
      editor.apply();
   }
}
