package prirelor.gmmp.data.art;

import android.content.Context;
import android.graphics.Bitmap;

import prirelor.gmmp.artwork.ArtImage;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.ImageCache;

import java.io.File;

/**
 * Stores a chosen image as an album's art: local images are used where they are, online ones
 * are saved to the image cache first.
 */
public class AlbumArtManager {
    private static AlbumArtManager instance;

    public static synchronized AlbumArtManager getInstance() {
        if (instance == null) {
            instance = new AlbumArtManager();
        }
        return instance;
    }

    /**
     * The path to store as the album's art, or null when the image could not be had.
     */
    public String save(Context context, long albumId, String name, ArtImage image) {
        if (image == null || image.path == null) {
            return null;
        }
        if (image.local) {
            if (image.isEmbedded()) {
                return new Tag(image.path.substring(4), true).hasAlbumArt() ? image.path : null;
            }
            return new File(image.path).isFile() ? image.path : null;
        }
        Bitmap bitmap = ImageCache.retrieveImageRemote(image.path);
        if (bitmap == null) {
            return null;
        }
        ImageCache cache = ImageCache.getInstance();
        String saved = cache.save(bitmap, name != null ? name : String.valueOf(albumId));
        cache.refreshThumbnail(saved);
        return saved;
    }
}
