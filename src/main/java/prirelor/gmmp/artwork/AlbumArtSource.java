/*
 * Searches the device for this album's images with LocalImageSearch, using the context and album
 * id, and wraps each result as a local ArtImage.
 */
package prirelor.gmmp.artwork;

import android.content.Context;

import prirelor.gmmp.search.IImageSearch;
import prirelor.gmmp.search.LocalImageSearch;

import java.util.ArrayList;

/**
 * The art of an album found on the device (its folders' images and embedded art).
 */
public class AlbumArtSource extends ArtSource {
    private final Context context;
    private final long albumId;

    public AlbumArtSource(Context context, long albumId) {
        this.context = context;
        this.albumId = albumId;
    }

    @Override
    public ArrayList<ArtImage> search(String keywords) {
        LocalImageSearch search = new LocalImageSearch(context, albumId);
        search.imageSearch(keywords);
        ArrayList<ArtImage> result = new ArrayList<>();
        for (IImageSearch.ImageInfo info : search.getImageInfoList()) {
            // Every result is marked local, with the search's Uri as its path.
            result.add(new ArtImage(true, info.Uri, info.Width, info.Height));
        }
        return result;
    }
}
