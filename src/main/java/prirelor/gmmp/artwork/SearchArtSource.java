/*
 * Asks its sources in list order with the same keywords and joins their images, dropping repeated
 * paths. It also records the URL of the first source that returned anything, so getSourceUrl
 * describes the most recent search.
 */
package prirelor.gmmp.artwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Several sources searched in turn; with firstOnly, the first that finds something ends the
 * search, otherwise all images are joined (each path once).
 */
public class SearchArtSource extends ArtSource {
    private final boolean firstOnly;
    private final List<ArtSource> sources;
    private String sourceUrl = "";

    public SearchArtSource(boolean firstOnly, List<ArtSource> sources) {
        this.firstOnly = firstOnly;
        this.sources = sources;
    }

    @Override
    public void setImageSize(String size) {
        // Every source gets the same setting, since each one searches with its own imageSize.
        super.setImageSize(size);
        for (ArtSource source : sources) {
            source.setImageSize(size);
        }
    }

    @Override
    public ArrayList<ArtImage> search(String keywords) {
        ArrayList<ArtImage> result = new ArrayList<>();
        // Reset on each search so that an earlier search's URL does not remain when nothing is
        // found.
        sourceUrl = "";
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (ArtSource source : sources) {
            ArrayList<ArtImage> found = source.search(keywords);
            for (ArtImage image : found) {
                // LinkedHashSet.add returns false for a path already seen, so the first image with
                // a given path wins and the order is kept.
                if (seen.add(image.path)) {
                    result.add(image);
                }
            }
            // Tested on found rather than result, so a source whose images were all duplicates
            // still supplies the URL if none is set yet.
            if (!found.isEmpty() && sourceUrl.length() == 0) {
                sourceUrl = source.getSourceUrl();
            }
            // With firstOnly, stops after the first source that added at least one new image.
            if (firstOnly && !result.isEmpty()) {
                break;
            }
        }
        return result;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }
}
