/*
 * Each call runs a new AmazonImageSearch with the size from setImageSize and wraps the results as
 * non-local ArtImages; subclasses only choose the kind word.
 */
package prirelor.gmmp.artwork;

import prirelor.gmmp.search.AmazonImageSearch;
import prirelor.gmmp.search.IImageSearch;

import java.util.ArrayList;

/**
 * Album art from the online art search, its keywords prefixed with the kind of image wanted.
 */
abstract class OnlineArtSource extends ArtSource {
    private final String kind;

    OnlineArtSource(String kind) {
        this.kind = kind;
    }

    @Override
    public ArrayList<ArtImage> search(String keywords) {
        AmazonImageSearch search = new AmazonImageSearch();
        search.setImageSize(imageSize);
        // The kind follows after a space, so "artist album" with kind "cover" becomes "artist
        // album cover"; an empty kind leaves the keywords unchanged.
        search.imageSearch(kind.length() > 0 ? keywords + " " + kind : keywords);
        ArrayList<ArtImage> result = new ArrayList<>();
        // A failed search yields an empty list, not null.
        if (search.searchSuccessful()) {
            for (IImageSearch.ImageInfo info : search.getImageInfoList()) {
                result.add(new ArtImage(false, info.Uri, info.Width, info.Height));
            }
        }
        return result;
    }

    @Override
    public String getSourceUrl() {
        return AmazonImageSearch.getBaseUrl();
    }
}
