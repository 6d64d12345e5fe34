/*
 * Implements TrackLinkDao over a Room database. Each insert runs its link's adapter in a write
 * transaction and returns the new row id. Each delete runs a per-id action object in the same kind
 * of transaction. The three insert adapters are created once in the constructor and reused for
 * every call.
 */
package app.library.dao;

import app.media2.AppHelpers;
import span.ArtistLink;
import span.ComposerLink;
import span.GenreLink;
import androidx.room.RoomDatabase;

public final class TrackLinkDao2 implements TrackLinkDao {
    public final RoomDatabase database;
    public final GenreTrackInsert genreTrackInsert;
    public final ArtistTrackInsert artistTrackInsert;
    public final ComposerTrackInsert composerTrackInsert;
    /** Insert adapter for span.SpanRecord rows (MultiCaseCallback kind 5, which no caller builds); no table is known, so none is set. */
    public androidx.room.EntityInsertAdapter<span.SpanRecord> insertAdapter;

    public TrackLinkDao2(RoomDatabase __db) {
        this.database = __db;
        this.genreTrackInsert = new GenreTrackInsert();
        this.artistTrackInsert = new ArtistTrackInsert();
        this.composerTrackInsert = new ComposerTrackInsert();
    }

    @Override
    public final void deleteTrackLinks(final long id) {
        // The id and the constant 1 are handed to DeleteByItemIdFunction, which does the delete
        // when the transaction invokes it.
        DeleteByItemIdFunction action = new DeleteByItemIdFunction(id, 1);
        AppHelpers.runInTransaction(this.database, false, true, action);
    }

    @Override
    public final long insertArtistTrack(final ArtistLink artistTrack) {
        // The transaction helper returns Object, so the inserted id arrives boxed.
        return ((Number) AppHelpers.runInTransaction(this.database, false, true, connection -> artistTrackInsert.insertAndReturnId(connection, artistTrack))).longValue();
    }

    @Override
    public final long insertGenreTrack(final GenreLink genreTrack) {
        // insertAndReturnId gives the rowid of the new row; the helper boxes it and it is unboxed
        // here.
        return ((Number) AppHelpers.runInTransaction(this.database, false, true, connection -> genreTrackInsert.insertAndReturnId(connection, genreTrack))).longValue();
    }

    @Override
    public final long insertComposerTrack(final ComposerLink composerTrack) {
        // Because ComposerTrackInsert binds 0 for id, each call inserts a new row and returns that
        // row's rowid.
        return ((Number) AppHelpers.runInTransaction(this.database, false, true, connection -> composerTrackInsert.insertAndReturnId(connection, composerTrack))).longValue();
    }

    @Override
    public final void deleteComposerTracks(final long id) {
        ComposerTrackDeleter action = new ComposerTrackDeleter(id);
        AppHelpers.runInTransaction(this.database, false, true, action);
    }

    @Override
    public final void deleteGenreTracks(final long id) {
        // Genre links are removed by an AlbumMbidLookup built with the id and 1, run in a write
        // transaction.
        AlbumMbidLookup action = new AlbumMbidLookup(id, 1);
        AppHelpers.runInTransaction(this.database, false, true, action);
    }
}
