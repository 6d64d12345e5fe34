package device;

import app.display.DisplayProfile;
import app.util5.AppUtilsKt;

/**
 * The now-playing display profile made for this kind of device (the album style on tablets, the
 * song style elsewhere). It is made when first asked and kept until a configuration change drops
 * it (cachedConfig = null).
 */
public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DisplayProfile cachedConfig;

    private DeviceInfo() {
    }

    public DisplayProfile getFormatConfig() {
        DisplayProfile config = cachedConfig;
        if (config == null) {
            config = app.device.DeviceInfo.isTablet() ? AppUtilsKt.createAlbumFormatConfig() : AppUtilsKt.createSongFormatConfig();
            cachedConfig = config;
        }
        return config;
    }
}
