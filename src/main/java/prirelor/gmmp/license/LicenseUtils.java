package prirelor.gmmp.license;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Which licence the player runs under: 1 when the unlocker app is installed (its licence is then
 * checked), 0 for the free player.
 */
public class LicenseUtils {
    public static final String UNLOCKER_PACKAGE = "prirelor.gmmp.unlocker";

    private LicenseUtils() {
    }

    public static int getLicenseType(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UNLOCKER_PACKAGE, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
