package span;

/**
 * One row of the artist_tracks link table: a artist linked to a track (song_id). id 0 lets the database
 * pick the row id.
 */
public final class ArtistLink {
    public long id;
    public final long artistId;
    public final long songId;

    public ArtistLink(long artistId, long songId) {
        this.artistId = artistId;
        this.songId = songId;
    }
}
