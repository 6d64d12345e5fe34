/*
 * Wraps an AlbumArt so that a list row's title shows the art's description; every other getter
 * keeps the ListCollector default.
 */
package app.info.view;

import app.media.AlbumArt;

public final class AlbumInfoItem extends ListCollector {

    public final AlbumArt source;

    public AlbumInfoItem(
            AlbumArt source
    ) {
        this.source = source;
    }

    @Override
    public String getTitle() {
        return this.source.getDescription();
    }
}
