package prirelor.gmmp.util;

import android.os.Build;

/**
 * What the device's audio output supports.
 */
public class AudioUtils {
    private AudioUtils() {
    }

    /**
     * 0 when playback speed can not be changed with the pitch kept (before Android 6), 1 when it
     * can.
     */
    public static int getPitchCorrectionLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0;
    }
}
