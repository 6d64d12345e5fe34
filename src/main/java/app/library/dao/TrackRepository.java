/*
 * Defines the track data access layer: abstract queries and writes over the tracks table, plus
 * shared helpers that build queries from QueryParams or QueryWhereClause conditions through
 * QueryBuilder. Observed and listed rows come back as app.media.Track2, while rows that are
 * changed and written back are data.model.Track2. The play count, skip count and date-updated
 * helpers, and removal, all load the row with findTrack first and do nothing when it is null.
 * getTrackById falls back to a narrower query when the wide one finds nothing.
 */
package app.library.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.helpers.LogTagged;
import prirelor.gmmp.util.Logger;
import app.coroutine.MediaUtils;
import app.media.Track2;
import data.model.CueSheetItem;
import query.QueryBuilder;
import query.QueryParams;
import query.QueryWhereClause;
import query.QueryWhereGroup;
import app.query.TrackColumn;
import app.query.ArtistColumn;
import app.query.AlbumColumn;
import app.query.AlbumArtistAliases;
import app.query.ArtistSearchColumn;
import app.query.GenreColumn;
import app.query.NamedField;
import app.collections.ArrayUtils;
import app.collections.ListUtils;
import kotlin.collections.EmptyList;
import query.QueryOrderBy;

public abstract class TrackRepository implements LogTagged {

    public TrackRepository() {
    }

    // Each set bit of defaultMask leaves the matching argument at its default: no filter for the ids, an empty sort order.
    public static Flowable<List<Track2>> observeTracksFiltered(TrackRepository repository, List projection, Long trackId, Long albumId, Long searchArtistId, Long genreId, Long artistId, List sortOrder, int defaultMask) {
        // Example: defaultMask 0x06 gives 6 & 2 = 2 and 6 & 4 = 4, so trackId and albumId are
        // dropped and only the other non-null ids filter.
        Long trackFilter = (defaultMask & 2) != 0 ? null : trackId;
        Long albumFilter = (defaultMask & 4) != 0 ? null : albumId;
        Long searchArtistFilter = (defaultMask & 8) != 0 ? null : searchArtistId;
        Long genreFilter = (defaultMask & 0x10) != 0 ? null : genreId;
        Long artistFilter = (defaultMask & 0x20) != 0 ? null : artistId;
        List sort = (defaultMask & 0x40) != 0 ? EmptyList.INSTANCE : sortOrder;
        // Each remaining non-null id adds one equality condition, and the group joins them with
        // AND, so all must hold.
        ArrayList conditions = new ArrayList<>();
        if (trackFilter != null) {
            conditions.add(MediaUtils.equalsCondition(TrackColumn.ID, trackFilter));
        }
        if (albumFilter != null) {
            conditions.add(MediaUtils.equalsCondition(AlbumColumn.ID, albumFilter));
        }
        if (searchArtistFilter != null) {
            conditions.add(MediaUtils.equalsCondition(ArtistSearchColumn.ID, searchArtistFilter));
        }
        if (genreFilter != null) {
            conditions.add(MediaUtils.equalsCondition(GenreColumn.ID, genreFilter));
        }
        if (artistFilter != null) {
            conditions.add(MediaUtils.equalsCondition(ArtistColumn.ID, artistFilter));
        }
        // projection is passed through as given, since no mask bit replaces it.
        return repository.observeTracks(new QueryParams(projection, new QueryWhereGroup(conditions, "AND"), sort, null, 0, null, 0, 120));
    }

    public abstract Flowable<Integer> observeCount();

    public abstract TrackPagingFactory createTrackCursor(SupportSQLiteQuery queryRequest);

    public final Flowable<List<Track2>> observeTracksByAlbum(long albumId) {
        // Sorts by disc number, then by track number within each disc.
        return observeTracks(new QueryParams(ArrayUtils.asList(new TrackColumn[]{TrackColumn.NAME, TrackColumn.URI, TrackColumn.NUMBER, TrackColumn.DURATION, TrackColumn.YEAR}), MediaUtils.andOf(new QueryWhereClause(TrackColumn.ALBUM_ID, "=", Long.valueOf(albumId))), ArrayUtils.asList(new QueryOrderBy[]{new QueryOrderBy(TrackColumn.DISC_NO, false), new QueryOrderBy(TrackColumn.NUMBER, false)}), null, 0, null, 0, 120));
    }

    public final Flowable<List<Track2>> observeTracks(QueryParams queryParams) {
        // Both observeTracks and getTrackIds pass the params through QueryBuilder.withOrderColumn
        // with TrackColumn.ID, then build a query on tracks with the ID and URI columns. This
        // method returns a Flowable of rows, while getTrackIds reads a list once.
        return observeTrackRows(QueryBuilder.buildQuery(QueryBuilder.withOrderColumn(queryParams, TrackColumn.ID), "tracks", ArrayUtils.asList(new TrackColumn[]{TrackColumn.ID, TrackColumn.URI}), null));
    }

    public abstract Flowable<List<Track2>> observeTrackRows(SupportSQLiteQuery queryRequest);

    public final List<Track2> getTrackIds(QueryParams queryParams) {
        return queryTrackRows(QueryBuilder.buildQuery(QueryBuilder.withOrderColumn(queryParams, TrackColumn.ID), "tracks", ArrayUtils.asList(new TrackColumn[]{TrackColumn.ID, TrackColumn.URI}), null));
    }

    public abstract List<Track2> queryTrackRows(SupportSQLiteQuery queryRequest);

    public void incrementPlayCount(long trackId) {
        // The whole row is loaded, lastPlayed is set to now and playCount is raised by one, then
        // the row is written back through updateTracks. An unknown id writes nothing.
        data.model.Track2 track = findTrack(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(trackId)));
        if (track != null) {
            track.lastPlayed = Calendar.getInstance().getTime();
            track.playCount++;
            update(new data.model.Track2[]{track});
        }
    }

    public void incrementSkipCount(long trackId) {
        // Unlike incrementPlayCount, lastPlayed is left alone: only skipCount rises, and the new
        // value is logged.
        data.model.Track2 track = findTrack(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(trackId)));
        if (track != null) {
            track.skipCount = track.skipCount + 1;
            Logger.debug(this, "skip count increased to " + track.skipCount);
            update(new data.model.Track2[]{track});
        }
    }

    /** Adds the track row and returns its id. */
    public abstract long insertTrack(Object track);

    public abstract void insertTracks(List<data.model.Track2> tracks);

    public abstract void deleteTracks(Object[] tracks);

    public abstract void updateTracks(List<data.model.Track2> tracks);

    /** Writes the changed rows of the array. */
    public final void update(data.model.Track2[] tracks) {
        // The array is wrapped as a fixed-size list view, not copied.
        updateTracks(Arrays.asList(tracks));
    }

    /** Track rows of the query. */
    public abstract List<data.model.Track2> getTracks(SupportSQLiteQuery query);

    /** The first track row of the query, or null. */
    public abstract Object getTrack(SupportSQLiteQuery query);

    /** The number of track rows, once. */
    public abstract Single getTrackSource();

    /** Marks the track row as updated now; an unknown id does nothing. */
    public void refreshTrack(long songId) {
        data.model.Track2 track = findTrack(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(songId)));
        if (track != null) {
            track.dateUpdated = Calendar.getInstance().getTime();
            update(new data.model.Track2[]{track});
        }
    }

    /** Removes the track row; its links, queue entries and bookmarks go with it. */
    public void removeTrack(long songId) {
        data.model.Track2 track = findTrack(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(songId)));
        // Only an existing row is passed to deleteTracks, so an unknown id does nothing.
        if (track != null) {
            deleteTracks(new data.model.Track2[]{track});
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    public abstract void invalidate();

    public abstract int countTracks();

    public abstract int countTracksForId(long id);

    public abstract int countTracksByName(String name);

    /** Deletes the tracks whose uri matches the LIKE pattern (a folder followed by %) and returns how many went. */
    public abstract int countByPrefix(String pattern);

    public abstract List<CueSheetItem> getTracksRaw(SupportSQLiteQuery queryRequest);

    public final CueSheetItem getTrack(QueryWhereClause... conditions) {
        // The conditions are copied and joined with AND into a simple query on tracks. This
        // overload reads through getTrackRaw and yields a CueSheetItem, while findTrack uses the
        // SupportSQLiteQuery overload instead.
        return getTrackRaw(QueryBuilder.INSTANCE.buildSimpleQuery("tracks", MediaUtils.andOf(Arrays.copyOf(conditions, conditions.length)), null));
    }

    public abstract CueSheetItem getTrackRaw(SupportSQLiteQuery queryRequest);

    public final List<data.model.Track2> getTracks(QueryWhereClause... conditions) {
        return getTracks(QueryBuilder.INSTANCE.buildSimpleQuery("tracks", MediaUtils.andOf(Arrays.copyOf(conditions, conditions.length)), null));
    }

    /** Every row of the tracks table. */
    public final List<data.model.Track2> getAllTracks() {
        // Raw SQL without the query builder, so no conditions or ordering apply.
        return getTracks(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM tracks"));
    }

    /** The same as findTrack. */
    public final data.model.Track2 query(QueryWhereClause... conditions) {
        return findTrack(conditions);
    }

    /** The same as updateTracks. */
    public final void updateAll(List<data.model.Track2> tracks) {
        updateTracks(tracks);
    }

    public final data.model.Track2 findTrack(QueryWhereClause... conditions) {
        // The single row from getTrack is cast to data.model.Track2, and null means no row
        // matched.
        return (data.model.Track2) getTrack(QueryBuilder.INSTANCE.buildSimpleQuery("tracks", MediaUtils.andOf(Arrays.copyOf(conditions, conditions.length)), null));
    }

    public final Track2 getTrackById(long trackId) {
        // The first query asks for track columns plus album, genre, artist, art and album-artist
        // fields. blockingFirst holds the calling thread until the Flowable emits its first list,
        // and firstOrNull takes that list's first row.
        Track2 track = (Track2) ListUtils.firstOrNull((List) observeTracks(new QueryParams(ArrayUtils.asList(new NamedField[]{TrackColumn.NAME, TrackColumn.URI, TrackColumn.NUMBER, TrackColumn.DURATION, TrackColumn.YEAR, TrackColumn.DISC_NO, TrackColumn.RATING, TrackColumn.PLAYCOUNT, TrackColumn.SKIPCOUNT, AlbumColumn.ALBUM, AlbumColumn.ID, AlbumColumn.YEAR, GenreColumn.GENRE, ArtistSearchColumn.ARTIST, ArtistSearchColumn.ID, AlbumColumn.ART, TrackColumn.LAST_PLAYED, TrackColumn.DATE_UPDATED, TrackColumn.DATE_ADDED, AlbumArtistAliases.getAliasedAlbumArtistField()}), MediaUtils.andOf(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(trackId))), null, null, 0, null, 0, 124)).blockingFirst());
        // When that query yields no row, a second one with track columns only is tried, so null
        // comes back only when both are empty.
        if (track == null) {
            return (Track2) ListUtils.firstOrNull((List) observeTracks(new QueryParams(ArrayUtils.asList(new TrackColumn[]{TrackColumn.NAME, TrackColumn.URI, TrackColumn.NUMBER, TrackColumn.DURATION, TrackColumn.YEAR, TrackColumn.DISC_NO, TrackColumn.RATING, TrackColumn.PLAYCOUNT, TrackColumn.SKIPCOUNT, TrackColumn.LAST_PLAYED, TrackColumn.DATE_UPDATED, TrackColumn.DATE_ADDED}), MediaUtils.andOf(MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(trackId))), null, null, 0, null, 0, 124)).blockingFirst());
        }
        return track;
    }
}
