/*
 * Shared constants: image extensions, storage paths under a "gmmp" folder, a cache preference key,
 * intent actions, and notification ids for the scanner and music services.
 */
package prirelor.gmmp.core;

public class GlobalConstants {
    public static final String[] SUPPORTED_IMAGE_FILE_TYPES = new String[]{"jpg", "png", "bmp", "gif", "jpeg"};

    public static final String DEFAULT_PLAYLIST_LOCATION = "/gmmp/playlists/";
    public static final String DEFAULT_SMART_LOCATION = "/gmmp/smart/";
    public static final String DEFAULT_EQ_PRESET_LOCATION = "/gmmp/eq_presets/";

    public static final String CACHE_LOCATION = "/gmmp/";
    public static final String PREF_CACHE_LOCATION = "pref_gen_cache_location";
    public static final String STATS_FILENAME = "/gmmp/stats.xml";

    public static final String INTENT_ACTION_RESET = "prirelor.gmmp.action.reset";
    public static final String INTENT_ACTION_ABOUT = "prirelor.gmmp.action.showaboutdialog";

    // services
    public static final int SCANNER_SERVICE_NOTIFICATION_ID = 1;
    /**
     * Different ids keep the two services' notifications from replacing each other, since
     * NotificationManager replaces a notification that has the same id.
     */
    public static final int MUSIC_SERVICE_NOTIFICATION_ID = 2;
}
