package prirelor.gmmp.search;

import java.util.ArrayList;

/**
 * An image search (online or on the device): run imageSearch, then read the images it found.
 */
public interface IImageSearch {
    /**
     * One image found: where it is (a file path, "EMB|" + audio path for embedded art, or a URL)
     * and its size in pixels.
     */
    class ImageInfo {
        public final boolean Local;
        public final String Uri;
        public final int Width;
        public final int Height;

        public ImageInfo(boolean local, String uri, int width, int height) {
            Local = local;
            Uri = uri;
            Width = width;
            Height = height;
        }
    }

    void imageSearch(String keywords);

    boolean searchSuccessful();

    ArrayList<ImageInfo> getImageInfoList();

    /**
     * 0 any size, 1 small, 2 medium, 3 large.
     */
    void setImageSize(int size);
}
