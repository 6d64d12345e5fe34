package prirelor.gmmp.license;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the unlocker app's licence: it is licensed only when it is signed like the player.
 * getSignature gives 256 when no check is to be made (never here).
 */
public class LicenseChecker {
    public static final int RESPONSE_LICENSED = 256;
    public static final int RESPONSE_NOT_LICENSED = 561;

    public int getSignature() {
        return 0;
    }

    public void verify(Context context, LicenseCallback callback) {
        PackageManager pm = context.getPackageManager();
        boolean licensed;
        try {
            licensed = pm.checkSignatures(context.getPackageName(), LicenseUtils.UNLOCKER_PACKAGE) == PackageManager.SIGNATURE_MATCH;
        } catch (RuntimeException e) {
            licensed = false;
        }
        callback.onResult(licensed, getSignature(), licensed ? RESPONSE_LICENSED : RESPONSE_NOT_LICENSED);
    }

    public void release(Context context) {
    }
}
