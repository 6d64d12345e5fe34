/*
 * Returns one app setting chosen by kind, boxed as Object, reading AppPreferences.getInstance() on
 * every call. Kinds 0 to 9 each map to one key, except case 3. Any other kind reads the
 * dynamic-theme primary-dark flag. Case 3 is not a preference read: it takes a Method from
 * DatabaseReflection.sessionGetter and returns the beginTransaction method declared on that
 * method's return type, or null.
 */
package app.callbacks2;

import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.reflect.Method;

import db.DatabaseReflection;
import app.functions.ActionCallback;
import app.storage.MediaPaths;
import settings.AppPreferences;
import app.support.KeyUtils;

import prirelor.gmmp.R;

public final class SettingsSupplier implements ActionCallback {

    public final int kind;

    public SettingsSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AppPreferences.getInstance().getBoolean("settings_useAdvanced", false);
            case 1:
                return KeyUtils.getString(R.string.pref_gestureFlingLeft, AppPreferences.getInstance(), "miniPlayer_gestureFlingLeft");
            case 2:
                return AppPreferences.getInstance().getInt(1, "nowPlaying_backgroundGradientStyle");
            case 3:
                // look up the beginTransaction overload on the session class by reflection
                try {
                    // Any Throwable on this path is swallowed and the case ends at return null.
                    // This includes NoSuchMethodException when the return type lacks the overload,
                    // and a failure inside getValue.
                    Method method = (Method) DatabaseReflection.sessionGetter.getValue();

                    if (method != null) {
                        Class returnType = method.getReturnType();
                        if (returnType != null) {
                            // The parameter types must match exactly, in this order: int,
                            // SQLiteTransactionListener, int, CancellationSignal.
                            // getDeclaredMethod only finds methods declared on that class itself,
                            // not inherited ones.
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Integer.TYPE;
                            parameterTypes[1] = SQLiteTransactionListener.class;
                            parameterTypes[2] = Integer.TYPE;
                            parameterTypes[3] = CancellationSignal.class;
                            return returnType.getDeclaredMethod("beginTransaction", parameterTypes);
                        }
                    }
                } catch (Throwable e) {
                }

                // Null covers a null Method from the getter, no matching overload, and any
                // exception.
                return null;
            case 4:
                return KeyUtils.getString(R.string.pref_gestureLongPress, AppPreferences.getInstance(), "miniPlayer_gestureLongPress");
            case 5:
                return KeyUtils.getString(R.string.pref_gestureFlingRight, AppPreferences.getInstance(), "miniPlayer_gestureFlingRight");
            case 6:
                // The default set from MediaPaths.musicDirectories() is built on every call, even
                // when scanner_scanFolders is already stored.
                return AppPreferences.getInstance().getStringSet("scanner_scanFolders", MediaPaths.musicDirectories());
            case 7:
                return AppPreferences.getInstance().getBoolean("notificationSettings_buttonActionsCompact_4", true);
            case 8:
                return AppPreferences.getInstance().getBoolean("crossfade_enabled", true);
            case 9:
                return AppPreferences.getInstance().getBoolean("player_forceMono", false);
            default:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_applyToPrimaryDark", true);
        }
    }
}
