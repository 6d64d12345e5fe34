package prirelor.gmmp.core;

/**
 * Constants shared by the older screens.
 */
public class AppConstants {
    /** The picture file types album art can be chosen from. */
    public static final String[] IMAGE_FILE_SUFFIXES = GlobalConstants.SUPPORTED_IMAGE_FILE_TYPES;

    private AppConstants() {
    }
}
