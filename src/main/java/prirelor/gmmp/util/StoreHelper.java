/*
 * Maps the installer package name that the package manager reports to a store number.
 */
package prirelor.gmmp.util;

import android.content.Context;

/**
 * Which store installed the app: 1 Google Play, 2 Amazon, 0 another or unknown.
 */
public class StoreHelper {
    private StoreHelper() {
    }

    public static int getStore(Context context) {
        String installer;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            installer = null;
        }
        if ("com.android.vending".equals(installer)) {
            return 1;
        }
        if ("com.amazon.venezia".equals(installer)) {
            return 2;
        }
        return 0;
    }
}
