package span;

/**
 * One row of the composer_tracks link table: a composer linked to a track (song_id). id 0 lets the database
 * pick the row id.
 */
public final class ComposerLink {
    public long id;
    public final long composerId;
    public final long songId;

    public ComposerLink(long composerId, long songId) {
        this.composerId = composerId;
        this.songId = songId;
    }
}
