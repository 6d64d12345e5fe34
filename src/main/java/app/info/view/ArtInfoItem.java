/*
 * Wraps an ArtistArt so that a list row's title shows the art's description; every other getter
 * keeps the ListCollector default.
 */
package app.info.view;

import app.media.ArtistArt;

public final class ArtInfoItem extends ListCollector {

    public final ArtistArt source;

    public ArtInfoItem(
            ArtistArt source
    ) {
        this.source = source;
    }

    @Override
    public String getTitle() {
        return this.source.getDescription();
    }
}
