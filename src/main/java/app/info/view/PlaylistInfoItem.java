/*
 * Wraps an Episode so that its name fills both the artist slot and the display-name slot; other
 * getters keep the ListCollector defaults.
 */
package app.info.view;

import app.media.Episode;

public final class PlaylistInfoItem extends ListCollector {

    public final Episode source;

    public PlaylistInfoItem(
            Episode source
    ) {
        this.source = source;
    }

    @Override
    public String getArtist() {
        return this.source.name;
    }

    @Override
    public String getDisplayName() {
        return this.source.name;
    }
}
