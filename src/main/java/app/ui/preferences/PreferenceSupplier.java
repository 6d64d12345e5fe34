/*
 * Returns one setting per index when invoked, reading AppPreferences afresh each time so callers
 * see the current value. Most cases are typed reads with a default, the gesture cases go through
 * KeyUtils, and index 4 returns a reflected SQLiteDatabase method instead. The index is fixed at
 * construction, so an instance always yields the same key.
 */
package app.ui.preferences;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.AccessibleObject;

import app.support.KeyUtils;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.compat.MiscUtilsKt;
import kotlin.jvm.functions.Function0;

// Supplies one preference value (or reflective lookup) per index.
public final class PreferenceSupplier
implements Function0 {
    public final int index;

    public PreferenceSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Any index outside 0 to 12, negatives included, falls to the default case and reads
        // queue_isShuffled, giving false when it is unset.
        switch (this.index) {
            case 0:
                // getInt takes the number before the key, the reverse of the getFloat and
                // getBoolean calls, which take the key first.
                return AppPreferences.instance().getInt(14, "lyricDetails_fontSize");
            case 1:
                return KeyUtils.readGesture(R.string.pref_gestureDoubleTap, AppPreferences.instance(), "miniPlayer_gestureDoubleTap");
            case 2:
                return AppPreferences.instance().getFloat("nowPlaying_backgroundBrightness", 0.6f);
            case 3:
                // The key actually read is whatever withSplitSuffix derives from this literal.
                return AppPreferences.instance().getInt(2, MiscUtilsKt.withSplitSuffix("albumArtistDetails_layoutStyle"));
            case 4:
                try {
                    // Looks up the parameterless getThreadSession declared on SQLiteDatabase and
                    // makes it accessible; any failure in lookup or access yields null, so callers
                    // get either the method or null.
                    AccessibleObject declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", (Class<?>[]) null);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable throwable) {
                    return null;
                }
            case 5:
                return KeyUtils.readGesture(R.string.pref_gestureFlingDown, AppPreferences.instance(), "miniPlayer_gestureFlingDown");
            case 6:
                return KeyUtils.readGesture(R.string.pref_gestureFlingLeft, AppPreferences.instance(), "miniPlayer_gestureFlingLeft");
            case 7:
                return AppPreferences.instance().getInt(0, "dspSettings_virtualizerStrength");
            case 8:
                return AppPreferences.instance().getBoolean("trackListState_enqueueAllOnSelection", true);
            case 9:
                return AppPreferences.instance().getBoolean("notificationSettings_buttonActionsCompact_3", false);
            case 10:
                return AppPreferences.instance().getInt(2, "player_bufferSize");
            case 11:
                return AppPreferences.instance().getBoolean("player_autoPitchCorrection", true);
            case 12:
                return AppPreferences.instance().getBoolean("dynamicTheme_applyToPrimary", true);
            default:
                return AppPreferences.instance().getBoolean("queue_isShuffled", false);
        }
    }
}
