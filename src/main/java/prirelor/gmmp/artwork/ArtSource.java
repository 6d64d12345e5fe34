package prirelor.gmmp.artwork;

import java.util.ArrayList;

/**
 * Somewhere album art can be found: search with keywords, then take the images.
 */
public abstract class ArtSource {
    protected int imageSize;

    /**
     * The size setting as stored ("0" any, "1" small, "2" medium, "3" large).
     */
    public void setImageSize(String size) {
        try {
            imageSize = Integer.parseInt(size);
        } catch (NumberFormatException e) {
            imageSize = 0;
        }
    }

    public abstract ArrayList<ArtImage> search(String keywords);

    /**
     * Where the images came from, shown under them; empty for the device.
     */
    public String getSourceUrl() {
        return "";
    }
}
