package app.info.view;

import app.media.Podcast;

/**
 * Info item exposing a Podcast's (an album artist row's) name as its artist and its album artist,
 * the %aa% token of the album-artist rows.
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

    @Override
    public String getAlbumArtist() {
        return this.source.name;
    }
}
