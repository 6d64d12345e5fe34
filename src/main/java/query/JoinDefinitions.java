/*
 * Holds prebuilt, shared Join constants for the library schema, each given a table name, two
 * columns and a join type. In each constant, the first column belongs to the table being added and
 * the second to the table it links from. One relationship can therefore appear in both directions,
 * as albumsJoin and tracksByAlbumJoin do.
 */
package query;

import app.links.AlbumArtistAlbumColumn;
import app.links.ArtistAlbumColumn;
import app.links.ArtistTrackColumn;
import app.links.ComposerAlbumColumn;
import app.links.ComposerTrackColumn;
import app.links.GenreTrackColumn;
import app.query.AlbumColumn;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.BookmarkColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.QueueColumn;
import app.query.TrackColumn;

/**
 * Standard join definitions for common table relationships.
 */
public final class JoinDefinitions {
    // Track and album joins
    public static final Join tracksJoin = new Join("tracks",
        TrackColumn.ID,
        ArtistTrackColumn.TRACK_ID, "INNER");

    /**
     * Reaches tracks from queue rows through the queue's track id.
     */
    public static final Join tracksOfQueueJoin = new Join("tracks",
        TrackColumn.ID,
        QueueColumn.TRACK_ID, "INNER");

    public static final Join albumsJoin = new Join("albums",
        AlbumColumn.ID,
        TrackColumn.ALBUM_ID, "INNER");

    /**
     * Reverse of albumsJoin: starts from albums and adds their tracks by album id.
     */
    public static final Join tracksByAlbumJoin = new Join("tracks",
        TrackColumn.ALBUM_ID,
        AlbumColumn.ID, "INNER");

    // Artist relationships
    public static final Join artistTracksJoin = new Join("artist_tracks",
        ArtistTrackColumn.TRACK_ID,
        TrackColumn.ID, "INNER");

    public static final Join artistsJoin = new Join("artists",
        ArtistSearchColumn.ID,
        ArtistTrackColumn.ARTIST_ID, "INNER");

    /**
     * Same target table and key as artistsJoin, but linked through artist_albums rather than
     * artist_tracks.
     */
    public static final Join artistsByAlbumJoin = new Join("artists",
        ArtistSearchColumn.ID,
        ArtistAlbumColumn.ARTIST_ID, "INNER");

    public static final Join artistTracksByArtistJoin = new Join("artist_tracks",
        ArtistTrackColumn.ARTIST_ID,
        ArtistSearchColumn.ID, "INNER");

    public static final Join artistAlbumsJoin = new Join("artist_albums",
        ArtistAlbumColumn.ALBUM_ID,
        AlbumColumn.ID, "INNER");

    // AlbumArtist relationships
    public static final Join albumArtistsJoin = new Join("artists as albumartists",
        ArtistColumn.ID,
        AlbumArtistAlbumColumn.ARTIST_ID, "INNER");

    /**
     * albumartist_albums is reached from tracks here and from albums in the next join, both by
     * album id.
     */
    public static final Join albumArtistAlbumsJoin = new Join("albumartist_albums",
        AlbumArtistAlbumColumn.ALBUM_ID,
        TrackColumn.ALBUM_ID, "INNER");

    public static final Join albumArtistAlbumsByAlbumJoin = new Join("albumartist_albums",
        AlbumArtistAlbumColumn.ALBUM_ID,
        AlbumColumn.ID, "INNER");

    public static final Join tracksByAlbumArtistJoin = new Join("tracks",
        TrackColumn.ALBUM_ID,
        AlbumArtistAlbumColumn.ALBUM_ID, "INNER");

    /**
     * Adds albumartist_albums rows for an artist by its id, the reverse direction of
     * albumArtistsJoin.
     */
    public static final Join albumArtistAlbumsByArtistJoin = new Join("albumartist_albums",
        AlbumArtistAlbumColumn.ARTIST_ID,
        ArtistColumn.ID, "INNER");

    // Composer relationships
    public static final Join composerTracksJoin = new Join("composer_tracks",
        ComposerTrackColumn.TRACK_ID,
        TrackColumn.ID, "LEFT");

    /**
     * Also LEFT, so the composer lookup chained on composerTracksJoin does not drop tracks without
     * a composer.
     */
    public static final Join composersJoin = new Join("composers",
        ComposerColumn.ID,
        ComposerTrackColumn.COMPOSER_ID, "LEFT");

    public static final Join tracksOfComposerJoin = new Join("tracks",
        TrackColumn.ID,
        ComposerTrackColumn.TRACK_ID, "INNER");

    public static final Join composerTracksByComposerJoin = new Join("composer_tracks",
        ComposerTrackColumn.COMPOSER_ID,
        ComposerColumn.ID, "INNER");

    /**
     * LEFT joins here and in the next constant keep albums with no composer_albums or composers
     * row.
     */
    public static final Join composerAlbumsJoin = new Join("composer_albums",
        ComposerAlbumColumn.ALBUM_ID,
        AlbumColumn.ID, "LEFT");

    public static final Join composersByAlbumJoin = new Join("composers",
        ComposerColumn.ID,
        ComposerAlbumColumn.COMPOSER_ID, "LEFT");

    // Genre relationships
    public static final Join genreTracksJoin = new Join("genre_tracks",
        GenreTrackColumn.TRACK_ID,
        TrackColumn.ID, "INNER");

    /**
     * Adds genre rows for the genre ids found in genre_tracks.
     */
    public static final Join genresJoin = new Join("genres",
        GenreColumn.ID,
        GenreTrackColumn.GENRE_ID, "INNER");

    // Track relationships
    public static final Join tracksOfGenreJoin = new Join("tracks",
        TrackColumn.ID,
        GenreTrackColumn.TRACK_ID, "INNER");

    /**
     * Reaches tracks from bookmark rows through the bookmark's track id.
     */
    public static final Join tracksOfBookmarkJoin = new Join("tracks",
        TrackColumn.ID,
        BookmarkColumn.TRACK_ID, "INNER");

    // Reverse relationships
    public static final Join genreTracksByGenreJoin = new Join("genre_tracks",
        GenreTrackColumn.GENRE_ID,
        GenreColumn.ID, "INNER");

    // The names the join providers use for the joins above: queue rows to tracks (QueryFieldSets),
    // bookmarks to tracks (BookmarkJoins), artists of an album (AlbumJoins), genre links to tracks
    // (GenreJoins).
    public static final Join tracksByTrackJoin = tracksOfQueueJoin;
    /**
     * These names share the Join objects above instead of building new ones, so each pair is one
     * instance. They must stay below their targets, since Java rejects an initializer that names a
     * static field declared later.
     */
    public static final Join tracksByAlbumTrackJoin = tracksOfBookmarkJoin;
    public static final Join artistsByTrackJoin = artistsByAlbumJoin;
    public static final Join tracksOfArtistJoin = tracksOfGenreJoin;
}
