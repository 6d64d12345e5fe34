/*
 * Declares the library queries the database layer must provide and builds higher-level lookups
 * from them. The concrete methods turn QueryWhereClause or QueryParams values into
 * SupportSQLiteQuery objects through QueryBuilder, then hand them to the abstract raw-query
 * methods. getUnknownArtist reads before it writes: it looks for a placeholder artist row and
 * inserts one only when none matches. The by-id finders block until an observable query first
 * emits.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Flowable;
import app.coroutine.MediaUtils;
import app.media.Episode;
import app.media.Podcast;
import app.query.AlbumArtistAliases;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.NamedField;
import app.query.TrackColumn;
import data.model.Track;
import query.NoJoins;
import query.QueryBuilder;
import query.QueryParams;
import query.QueryWhereClause;
import query.QueryWhereGroup;
import kotlin.collections.CollectionsKt;
import androidx.sqlite.db.SupportSQLiteQuery;

public abstract class LibraryDao {
    public LibraryDao() {
    }

    public abstract List<Episode> queryAlbums(SupportSQLiteQuery rawQuery);

    public abstract ArtistDataSourceFactory queryArtists(SupportSQLiteQuery rawQuery);

    public abstract ArtistDataSourceFactory2 queryArtistSorts(SupportSQLiteQuery rawQuery);

    public abstract void clearArtists();

    /**
     * Delegates to deleteAllArtists. clearArtists is a separate abstract method.
     */
    public void clearAlbumArtists() {
        deleteAllArtists();
    }

    /**
     * Returns the one-shot count from getArtistCount, not a stream.
     */
    public Single observeArtists() {
        return getArtistCount();
    }

    public abstract Flowable<List<Podcast>> observeAlbums(SupportSQLiteQuery rawQuery);

    public abstract Flowable<List<Episode>> observeAlbumArtists(SupportSQLiteQuery rawQuery);

    public abstract Single observeSongs();

    public abstract List<Podcast> querySongs(SupportSQLiteQuery rawQuery);

    /** Adds the artist row and returns its id. */
    public abstract long insertArtist(Object artist);

    public abstract void updateArtists(List<Track> artists);

    /** The same as updateArtists. */
    public final void updateAll(List<Track> artists) {
        updateArtists(artists);
    }

    /**
     * Arrays.asList wraps the array, so updateArtists sees the same elements in the same order.
     */
    public final void update(Track[] artists) {
        updateArtists(java.util.Arrays.asList(artists));
    }

    public abstract void deleteArtists(Object[] artists);

    public abstract void deleteAllArtists();

    /** The number of artist rows, once. */
    public abstract Single getArtistCount();

    public abstract List<Track> getArtistTracks(SupportSQLiteQuery request);

    /** The first artist row of the query, or null. */
    public abstract Object getArtist(SupportSQLiteQuery request);

    public final List<Episode> getAlbumsByQuery(QueryParams query) {
        return queryAlbums(QueryBuilder.artistsQuery(query, null));
    }

    public final Track findArtist(QueryWhereClause... artist) {
        QueryBuilder queryBuilder = QueryBuilder.INSTANCE;
        // The varargs are copied and combined with AND into one where group.
        QueryWhereGroup where = MediaUtils.andOf(Arrays.copyOf(artist, artist.length));
        // Passes null for joins, while findArtistSorted passes NoJoins.INSTANCE; apart from that
        // the two methods are the same.
        return (Track) getArtist(queryBuilder.buildSimpleQuery("artists", where, null));
    }

    public final Track findArtistSorted(QueryWhereClause... wtConstraint) {
        QueryBuilder queryBuilder = QueryBuilder.INSTANCE;
        QueryWhereGroup where = MediaUtils.andOf(Arrays.copyOf(wtConstraint, wtConstraint.length));
        return (data.model.Track) getArtist(queryBuilder.buildSimpleQuery("artists", where, NoJoins.INSTANCE));
    }

    public final Track getUnknownArtist() {

        // The placeholder must match both the name "Unknown" and the rating -2, so an artist named
        // Unknown with any other rating does not match.
        data.model.Track row = findArtist(MediaUtils.equalsCondition(ArtistSearchColumn.ARTIST, "Unknown"), MediaUtils.equalsCondition(ArtistSearchColumn.RATING, -2));

        if (row == null) {
            // The new row is built with the epoch as its date. The id from insertArtist is written
            // back, so callers get the stored row's id.
            data.model.Track artist = new data.model.Track("Unknown", "Unknown", null, -2, new Date(0L));
            artist.id = insertArtist(artist);
            return artist;
        } else {
            return row;
        }
    }

    public final Podcast findAlbumById(long artistId) {
        List cols = CollectionsKt.listOf(new NamedField[] { AlbumArtistAliases.getAliasedAlbumArtistField(), ArtistSearchColumn.ART, ArtistColumn.DATE_ADDED });
        ArrayList _conditions = new ArrayList();
        _conditions.add(MediaUtils.equalsCondition(TrackColumn.ID, artistId));
        QueryParams _context = new QueryParams(cols, new QueryWhereGroup(_conditions, "AND"), null, null, 0, null, 0, 124);
        // blockingFirst makes the calling thread wait for the first list the Flowable emits, and
        // firstOrNull turns an empty list into null.
        return (Podcast) CollectionsKt.firstOrNull((List) observeAlbums(QueryBuilder.albumArtistsQuery(_context)).blockingFirst());
    }

    public final Episode findAlbumArtistById(long artistId) {
        List cols = CollectionsKt.listOf(new ArtistSearchColumn[] { ArtistSearchColumn.ARTIST, ArtistSearchColumn.ART, ArtistSearchColumn.DATE_ADDED });
        ArrayList _conditions = new ArrayList();
        _conditions.add(MediaUtils.equalsCondition(TrackColumn.ID, artistId));
        QueryParams _context = new QueryParams(cols, new QueryWhereGroup(_conditions, "AND"), null, null, 0, null, 0, 124);
        // getOrNull at index 0 returns null for an empty list, in the same way as findAlbumById.
        return (Episode) CollectionsKt.getOrNull((List) observeAlbumArtists(QueryBuilder.artistsQuery(_context, null)).blockingFirst(), 0);
    }

    public final List<Podcast> getSongs(QueryParams query) {
        // Converts the params with albumArtistsQuery, the builder findAlbumById also uses, and
        // returns the list that querySongs reads.
        return querySongs(QueryBuilder.albumArtistsQuery(query));
    }
}
