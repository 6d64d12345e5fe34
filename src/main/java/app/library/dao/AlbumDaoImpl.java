package app.library.dao;

import A.ErrorLogger;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import data.model.Album;
import app.media.Release;
import app.norrolix.ResourceEncoder;
import query.ItemMapper;
import query.SortKeyMapper;
import app.scanner.ColumnSelector;
import app.functions.TaskHandler;
import app.actions.MultiCaseCallback;
import app.lambda.TagUpdateCallback;
import app.playlist.MultiActionFunction;
import app.folderbrowser.GestureCallback;
import app.bottomnav2.SwipeUpGestureHandler;

/**
 * Reads and writes the albums table. Row decoding for a single album lives in cursorToAlbum.
 */
public final class AlbumDaoImpl extends AlbumDao {

    public final N0.s_2 database;
    public final InsertAbortAdapter insertAdapter;
    public final UpdateAdapter updateAdapter;

    public AlbumDaoImpl(N0.s_2 appDatabase) {
        database = appDatabase;
        insertAdapter = new InsertAbortAdapter();
        // The replace and delete adapters are built but never kept.
        new InsertReplaceAdapter();
        new DeleteAdapter();
        updateAdapter = new UpdateAdapter();
    }

    @Override
    public final AlbumDataSourceFactory runQuery(Z0.a_2 query) {
        // The query is only stored here. Nothing runs until the factory's a() builds a mapper.
        return new AlbumDataSourceFactory(this, query);
    }

    @Override
    public final long insert(Object obj) {
        // obj must be an Album, or the cast fails before any database call.
        Album album = (Album) obj;
        return ((Number) Ba.a_2.w(database, false, true, new MultiActionFunction(2, this, album))).longValue();
    }

    @Override
    public final void insertAll(List<Album> list) {
        Ba.a_2.w(database, false, true, new MultiCaseCallback(4, this, list));
    }

    @Override
    public final void insertAlbumArray(Object[] values) {
        // The array's runtime type must be Album[]. An Object[] that merely holds albums throws
        // ClassCastException.
        final Album[] albums = (Album[]) values;

        Ba.a_2.w(database, false, true, new TagUpdateCallback(4, this, albums));
    }

    @Override
    public final void invalidate() {
        Ba.a_2.w(database, false, true, new ItemMapper(17));
    }

    @Override
    public final int count() {
        return ((Number) Ba.a_2.w(database, false, true, new SortKeyMapper(13))).intValue();
    }

    @Override
    public final W9.a_2 getSortOrder() {
        return T0.c_2.b(database, new ColumnSelector(13));
    }

    @Override
    public final L9.f_2<List<Release>> observeQuery(Z0.a_2 query) {
        TreeMap<Integer, N0.x_2> queryPool = N0.x_2.y;
        N0.w_2 rawQuery = N0.x_2.a_2.b(query).q();
        return T0.c_2.a(database, true, new String[]{"albums"}, new TaskHandler(8,
                (String) rawQuery.a, rawQuery));
    }

    @Override
    public final List<Release> queryList(Z0.a_2 query) {
        TreeMap<Integer, N0.x_2> queryPool = N0.x_2.y;
        N0.w_2 rawQuery = N0.x_2.a_2.b(query).q();
        return (List) Ba.a_2.w(database, true, true,
                new RowListMapper((String) rawQuery.a, rawQuery, 0));
    }

    @Override
    public final List<Album> loadItems(Z0.a_2 query) {
        TreeMap<Integer, N0.x_2> queryPool = N0.x_2.y;
        N0.w_2 rawQuery = N0.x_2.a_2.b(query).q();
        final GestureCallback gestureCallback = new GestureCallback((String) rawQuery.a, rawQuery,
                this, 3);

        return (List) Ba.a_2.w(database, true, true, gestureCallback);
    }

    @Override
    public final Object getItem(Z0.a_2 query) {
        TreeMap<Integer, N0.x_2> queryPool = N0.x_2.y;
        N0.w_2 rawQuery = N0.x_2.a_2.b(query).q();
        return Ba.a_2.w(database, true, false, new SwipeUpGestureHandler((String) rawQuery.a, rawQuery, this, 2));
    }

    /**
     * Builds one Album from the current row. The album, album_sort and album_date_added columns
     * must be in the result. If any is absent, the error is logged and null is returned, so
     * callers must handle null.
     */
    public static Album cursorToAlbum(Y0.c_2 statement) {
        int albumIndex = D6.d_2.f(statement, "album");
        String albumArt = null;

        int sortIndex = D6.d_2.f(statement, "album_sort");
        int yearIndex = D6.d_2.f(statement, "album_year");
        int artIndex = D6.d_2.f(statement, "album_art");
        int ratingIndex = D6.d_2.f(statement, "album_rating");
        int dateAddedIndex = D6.d_2.f(statement, "album_date_added");
        int idIndex = D6.d_2.f(statement, "album_id");

        Long noDate = null;

        // Required columns are checked in this order, and the first absent one ends the method.
        if (albumIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album', found NULL value instead.");
            return null;
        }
        String name = statement.S(albumIndex);

        if (sortIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album_sort', found NULL value instead.");
            return null;
        }
        String sortName = statement.S(sortIndex);
        int rating = 0;
        // An absent year or rating column leaves 0. An absent or NULL album_art leaves albumArt
        // null.
        int year = yearIndex == -1 ? 0 : (int) statement.getLong(yearIndex);
        if (artIndex != -1) {
            if (!statement.isNull(artIndex)) {
                albumArt = statement.S(artIndex);
            }
        }
        if (ratingIndex != -1) {
            rating = (int) statement.getLong(ratingIndex);
        }
        if (dateAddedIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album_date_added', found NULL value instead.");
            return null;
        }
        // The column must exist, but a NULL value in it is passed on as a null Long rather than
        // read as 0.
        Date dateAdded = ResourceEncoder.longToDate(!statement.isNull(dateAddedIndex) ? Long.valueOf(statement.getLong(dateAddedIndex)) : noDate);

        Album album = new Album(name, sortName, year, albumArt, rating, dateAdded);

        // Without an album_id column, the id keeps whatever the Album constructor set.
        if (idIndex != -1) {
            album.id = statement.getLong(idIndex);
        }
        return album;
    }
}
