package prirelor.gmmp.events;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Asks the service to scan the library for album art once; the completion is remembered in the
 * preferences so the scan is not repeated on every start.
 */
public class ArtScanEvent {
    private static final String PREF_COMPLETED = "art_scan_completed";

    public static boolean isCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_COMPLETED, false);
    }

    public static void markCompleted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_COMPLETED, true).apply();
    }
}
