package prirelor.gmmp.unlocker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the unlocker app (which unlocks backup and restore) is installed, and whether it is the
 * genuine one: signed like the player.
 */
public class UnlockerCheck {
    public static final String UNLOCKER_PACKAGE = "prirelor.gmmp.unlocker";

    private UnlockerCheck() {
    }

    public static boolean isUnlockerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UNLOCKER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isUnlocked(Context context) {
        if (!isUnlockerInstalled(context)) {
            return false;
        }
        try {
            return context.getPackageManager().checkSignatures(context.getPackageName(), UNLOCKER_PACKAGE)
                    == PackageManager.SIGNATURE_MATCH;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
