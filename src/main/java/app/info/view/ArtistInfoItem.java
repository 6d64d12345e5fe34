package app.info.view;

import app.media.Podcast;

/**
 * Info item exposing a Podcast's name as its artist.
 */
public final class ArtistInfoItem extends ListCollector {

    public final Podcast source;

    public ArtistInfoItem(
            Podcast source
    ) {
        this.source = source;
    }

    @Override
    public String getArtist() {
        return this.source.name;
    }
}
