package sdk;

import android.os.Build;

/** Facts about the Android platform the program runs on. */
public final class SdkInfo {
    private SdkInfo() {
    }

    public static final class Level {
        /** The platform's API level (null where it cannot be read). */
        public static final Integer sdkInt = Build.VERSION.SDK_INT;

        private Level() {
        }
    }
}
