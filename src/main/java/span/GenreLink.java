package span;

/**
 * One row of the genre_tracks link table: a genre linked to a track (song_id). id 0 lets the database
 * pick the row id.
 */
public final class GenreLink {
    public long id;
    public final long genreId;
    public final long songId;

    public GenreLink(long genreId, long songId) {
        this.genreId = genreId;
        this.songId = songId;
    }
}
