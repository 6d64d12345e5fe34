/*
 * Declares genre storage operations for subclasses and builds two lookups on top of them.
 * getGenreById turns an id into a genre query, runs it through observeGenres and waits for the
 * first result. getUnknownGenre looks up the genre named "Unknown" through querySingle and creates
 * it with insert when it is not found. count and findById only forward to other members.
 */
package app.library.dao;

import app.coroutine.MediaUtils;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.media.Artist;
import app.query.GenreColumn;
import app.query.TrackColumn;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import app.collections.ArrayUtils;
import app.collections.ListUtils;
import data.model.Release;
import query.QueryBuilder;
import query.QueryParams;
import query.QueryWhereGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class GenreDao {
    public GenreDao() {
    }

    public abstract Single createGenreFactory();

    public abstract void deleteAll();

    public abstract void deleteAllTracks();

    public final Artist getGenreById(long j) {
        // Only the genre name and date-added columns are requested.
        List columns = ArrayUtils.asList(new GenreColumn[]{GenreColumn.GENRE, GenreColumn.DATE_ADDED});
        ArrayList arrayList = new ArrayList();
        arrayList.add(MediaUtils.equalsCondition(GenreColumn.ID, Long.valueOf(j)));
        // blockingFirst holds the calling thread until observeGenres emits its first list, and
        // element 0 of that list is what gets returned.
        return (Artist) ListUtils.getAt(0, (List) observeGenres(QueryBuilder.genresQuery(new QueryParams(columns, new QueryWhereGroup(arrayList, "AND"), null, null, 0, null, 0, 124))).blockingFirst());
    }

    public abstract Flowable<List<Artist>> observeGenres(SupportSQLiteQuery queryRequest);

    /** The number of genres (the same as createGenreFactory). */
    public final Single count() {
        return createGenreFactory();
    }

    /** The same as getGenreById. */
    public final Artist findById(long id) {
        return getGenreById(id);
    }

    public abstract List<Artist> getGenres(SupportSQLiteQuery queryRequest);

    public abstract GenreDataSourceFactory getGenreDataSourceFactory(SupportSQLiteQuery queryRequest);

    /** Adds the genre row and returns its id. */
    public abstract long insert(Object genre);

    public abstract void update(Object[] genres);

    /** The first genre row of the query, or null. */
    public abstract Object querySingle(SupportSQLiteQuery query);

    public final Release getUnknownGenre() {
        // Matches rows whose genre equals "Unknown". querySingle returns Object, so the subclass
        // must hand back a Release here or the cast throws.
        Release release = (Release) querySingle(QueryBuilder.INSTANCE.buildSimpleQuery("genres", MediaUtils.andOf(MediaUtils.equalsCondition(GenreColumn.GENRE, "Unknown")), null));
        if (release != null) {
            return release;
        }
        // A missing "Unknown" genre is created with the epoch (0 ms) as its date. The key from
        // insert is stored on the object, so callers get the saved row's id.
        Release release2 = new Release("Unknown", new Date(0L));
        release2.id = insert(release2);
        return release2;
    }
}
