package app.library.dao;

import app.collections.ArrayUtils;
import app.collections.ListUtils;
import app.coroutine.MediaUtils;
import app.media.Release;
import app.query.AlbumColumn;
import app.query.TrackColumn;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;
import data.model.Album;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import query.Projection;
import query.QueryBuilder;
import query.QueryParams;
import query.QueryWhereClause;
import query.QueryWhereGroup;

/**
 * Access to the albums table; lookups here go through the albums query builder or simple queries
 * joined with AND.
 */
public abstract class AlbumDao {

    public AlbumDao() {
    }

    public abstract AlbumDataSourceFactory runQuery(SupportSQLiteQuery request);

    /**
     * Looks up the album named "Unknown" with year 0 and inserts one only when that lookup returns
     * null. The new instance gets the id that insert returns.
     */
    public final Album getUnknownAlbum() {
        Album album = findAlbum(MediaUtils.equalsCondition(AlbumColumn.ALBUM, "Unknown"),
                MediaUtils.equalsCondition(AlbumColumn.YEAR, 0));

        if (album == null) {
            album = new Album("Unknown", "Unknown", 0, null,
                    -1, new Date());
            album.id = insert(album);
            return album;
        } else {
            return album;
        }
    }

    public abstract void invalidate();

    /** Adds the album row and returns its id. */
    public abstract long insert(Object album);

    public abstract void insertAll(List<Album> albums);

    public abstract void update(Object[] albums);

    /** Album rows of the query. */
    public abstract List<Album> loadItems(SupportSQLiteQuery query);

    /** The first album row of the query, or null. */
    public abstract Object getItem(SupportSQLiteQuery query);

    public abstract int count();

    public abstract Single getSortOrder();

    /** The album that holds the track with this id (its callers pass a track's id), or null. */
    public final Release getAlbumById(long trackId) {

        // The mask 28 has bit 4 set and bit 2 clear. So the track id, passed in the track id slot,
        // stays as the only filter, and the null album id slot is cleared anyway. blockingFirst
        // waits for the first emission.
        List<Release> albums = (List<Release>) observeAlbums(this,
                ArrayUtils.listOf(AlbumColumn.ALBUM, AlbumColumn.DATE_ADDED, AlbumColumn.YEAR),
                trackId, null, 28).blockingFirst();
        return ListUtils.firstOrNull(albums);

    }

    public abstract Flowable<List<Release>> observeQuery(SupportSQLiteQuery query);

    public final List<Release> queryAlbums(QueryParams params) {
        return queryList(QueryBuilder.albumsQuery(params));
    }

    public abstract List<Release> queryList(SupportSQLiteQuery query);

    public final Album findAlbum(QueryWhereClause... clauses) {
        // All clauses are joined with AND against the albums table.
        Projection clause = MediaUtils.andOf(Arrays.copyOf(clauses, clauses.length));
        return (Album) getItem(QueryBuilder.INSTANCE.buildSimpleQuery("albums", clause, null));
    }

    /** The same as findAlbums (conditions on other tables join them in). */
    public final List<Album> query(QueryWhereClause... clauses) {
        return findAlbums(clauses);
    }

    /** Writes the changed album rows. */
    public final void updateAll(List<Album> albums) {
        update(albums.toArray(new Album[0]));
    }

    public final List<Album> findAlbums(QueryWhereClause... clauses) {
        Projection clause = MediaUtils.andOf(Arrays.copyOf(clauses, clauses.length));
        return loadItems(QueryBuilder.INSTANCE.buildSimpleQuery("albums", clause, null));
    }

    // Bits 2 and 4 of the mask drop the matching id filter.
    public static Flowable observeAlbums(AlbumDao albumDao, List fields,
                                           Long artistId, Long albumId, int bit) {
        // Example: a mask of 6 clears both ids, so the query runs with an empty AND group.
        if ((bit & 2) != 0) {
            artistId = null;
        }

        if ((bit & 4) != 0) {
            albumId = null;
        }

        // Only ids still non-null after masking become conditions.
        ArrayList<QueryWhereClause> conditions = new ArrayList<>();
        if (artistId != null) {
            conditions.add(MediaUtils.equalsCondition(TrackColumn.ID, artistId));
        }

        if (albumId != null) {
            conditions.add(MediaUtils.equalsCondition(AlbumColumn.ID, albumId));
        }

        QueryParams params = new QueryParams(fields, new QueryWhereGroup(conditions, "AND"),
                null, null, 0, null, 0, 124);

        return albumDao.observeQuery(QueryBuilder.albumsQuery(params));
    }
}
