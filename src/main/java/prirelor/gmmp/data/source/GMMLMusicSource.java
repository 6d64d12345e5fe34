/*
 * Serves the music library from a local SQLite database. It builds SQL for genre, artist, album
 * and song listings, turns a selected row into an ordered list of playable tracks, and answers
 * single-field lookups, counts and text searches. Most queries are put together from the
 * table-qualified column constants and the JOIN fragments that getJoinSegment returns, with sort
 * orders read from the default shared preferences and ids passed as bound arguments. Methods that
 * return a cursor leave it open for the caller, while list, count and lookup methods close theirs
 * in finally blocks and log failures instead of throwing. Random track and album picks remember
 * recent choices per instance, and the album chooser's state can be saved to a private file and
 * read back.
 */
package prirelor.gmmp.data.source;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.binders.AlbumWithArtBinder;
import prirelor.gmmp.binders.LibraryCursorBinders;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.GMMLDatabaseHelper;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.NoRepeatGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

/**
 * Each instance holds a helper reference taken with GMMLDatabaseHelper.acquire and must be closed
 * once to release it. Every database read goes through getDB(), so all queries run against the
 * helper's readable database. The adapter factories near the top depend on the anonymous query
 * builders declared at the end of the class. Those field initializers run before the constructor
 * body, so the builders already exist when any method runs.
 */
public class GMMLMusicSource implements IMusicSource {

    private static final String TAG = "GMMLMusicSource";

    public static final String SOURCE_ID = "1";
    private static final String URI_FILE_PREFIX = "";

    /**
     * Table-qualified names are used wherever a query joins several tables, because tracks,
     * artist_tracks, artist_albums and albumartist_albums share column names such as song_id,
     * artist_id and album_id, and an unqualified name would be ambiguous once those tables are
     * joined.
     */
    public static final String ARTIST_TABLE_DOT_ARTIST_ID = "artists.artist_id";
    public static final String ARTIST_TABLE_DOT_ARTIST = "artists.artist";

    /**
     * These name the artists table under the alias albumartist. That alias exists only in queries
     * that append the JOIN_TRACK_WITH_ALBUMARTIST_ALIASED fragment, so anywhere else these columns
     * do not resolve.
     */
    public static final String ALBUMARTIST_DOT_ARTIST_ID = "albumartist.artist_id";
    public static final String ALBUMARTIST_DOT_ARTIST = "albumartist.artist";

    public static final String ALBUM_TABLE_DOT_ALBUM_YEAR = "albums.album_year";
    public static final String ALBUM_TABLE_DOT_ALBUM_ID = "albums.album_id";
    public static final String ALBUM_TABLE_DOT_ALBUM = "albums.album";
    public static final String ALBUM_TABLE_DOT_ALBUM_ART = "albums.album_art";

    public static final String TRACK_TABLE_DOT_ALBUM_ID = "tracks.album_id";
    public static final String TRACK_TABLE_DOT_TRACK_DURATION = "tracks.track_duration";
    public static final String TRACK_TABLE_DOT_TRACK_ID = "tracks.song_id";
    public static final String TRACK_TABLE_DOT_TRACK_NAME = "tracks.track_name";
    public static final String TRACK_TABLE_DOT_TRACK_NO = "tracks.track_no";
    public static final String TRACK_TABLE_DOT_TRACK_URI = "tracks.track_uri";

    public static final String GENRE_TABLE_DOT_GENRE_ID = "genres.genre_id";
    public static final String GENRE_TABLE_DOT_GENRE = "genres.genre";

    public static final String ARTIST_TRACK_TABLE_DOT_TRACK_ID = "artist_tracks.song_id";
    public static final String ARTIST_TRACK_TABLE_DOT_ARTIST_ID = "artist_tracks.artist_id";

    public static final String TRACK_TABLE_DOT_GENRE_ID = "tracks.genre_id";

    public static final String ARTIST_ALBUM_TABLE_DOT_ARTIST_ID = "artist_albums.artist_id";
    public static final String ARTIST_ALBUM_TABLE_DOT_ALBUM_ID = "artist_albums.album_id";

    public static final String ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID = "albumartist_albums.album_id";
    public static final String ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID = "albumartist_albums.artist_id";

    /**
     * Keys into the default shared preferences. The sort keys hold raw ORDER BY text that is
     * appended to queries unchanged. The show flags choose layouts and extra columns in the
     * adapter factories, and the album-art flag also decides whether album cursors select
     * album_art.
     */
    public static final String PREF_LIB_SONG_ALL_SORT = "lib_song_all_sort";
    public static final String PREF_LIB_ALBUM_ALL_SORT = "lib_album_all_sort";
    public static final String PREF_LIB_GENRE_SORT = "lib_genre_sort";
    public static final String PREF_LIB_ARTIST_SORT = "lib_artist_sort";
    public static final String PREF_LIB_ALBUM_SORT = "lib_album_sort";
    public static final String PREF_LIB_ARTIST_IGNORE_PREFIX = "lib_artist_ignore_prefix";
    public static final String PREF_LIB_GENRE_SHOW_STATS = "lib_genre_show_stats";
    public static final String PREF_LIB_ALBUM_SHOW_ART = "lib_album_show_art";
    public static final String PREF_LIB_ALBUM_SHOW_STATS = "lib_album_show_stats";
    public static final String PREF_LIB_ARTIST_SHOW_STATS = "lib_artist_show_stats";
    public static final String PREF_LIB_SONG_SORT = "lib_song_sort";
    public static final String PREF_LIB_SONG_SHOW_STATS = "lib_song_show_stats";

    /**
     * These are the ORDER BY clauses used when no sort preference is stored. getArtistCursor
     * compares the artist ascending and descending defaults to the stored sort by string equality,
     * so changing their text changes when the ignore-prefix sort takes effect.
     */
    public static final String DEFAULT_LIB_ARTIST_SORT = "artist COLLATE NOCASE ASC";
    public static final String DEFAULT_LIB_ARTIST_SORT_DESC = "artist COLLATE NOCASE DESC";
    public static final String DEFAULT_LIB_GENRE_SORT = "genre COLLATE NOCASE ASC";
    /**
     * The album track order is disc first, then track number, then URI as the tiebreaker for
     * tracks with the same number. getTrackListFromAlbumSelection uses this constant directly, so
     * playback of an album ignores the stored song-sort preference.
     */
    public static final String DEFAULT_LIB_SONG_SORT = "disc_no ASC,track_no ASC,tracks.track_uri ASC";
    public static final String DEFAULT_LIB_ALBUM_SORT = "album COLLATE NOCASE ASC";
    public static final String DEFAULT_LIB_ALL_SONG_SORT = "track_name COLLATE NOCASE ASC";

    /**
     * These are the codes getJoinSegment accepts. Each one selects a prebuilt JOIN fragment, and
     * each fragment expects the left-hand table it names to be in the FROM clause already; for
     * example, JOIN_TRACK_WITH_ARTIST needs tracks to be present.
     */
    public static final int JOIN_TRACK_WITH_ARTIST = 0;
    public static final int JOIN_TRACK_WITH_ALBUM = 1;
    public static final int JOIN_TRACK_WITH_GENRE = 2;

    public static final int JOIN_ARTIST_WITH_ALBUM = 3;
    public static final int JOIN_ARTIST_WITH_TRACK_ID = 4;
    public static final int JOIN_ARTIST_TRACK_WITH_ALBUM = 5;
    public static final int JOIN_ALBUM_WITH_TRACK_ID = 6;

    public static final int JOIN_ALBUMARTIST_WITH_ARTIST = 7;

    public static final int JOIN_TRACK_WITH_ALBUMARTIST = 8;
    public static final int JOIN_TRACK_WITH_ARTIST_ALBUM = 9;
    public static final int JOIN_ALBUMARTIST_WITH_ALBUM = 10;

    public static final int JOIN_ALBUMARTIST_NAME_WITH_ALBUM = 11;

    public static final int JOIN_ARTIST_WITH_ALL_ALBUMS = 12;

    public static final int JOIN_ARTIST_WITH_ARTIST_ALBUM_TABLE = 13;

    public static final int JOIN_TRACK_WITH_ARTIST_ALIASED = 14;
    public static final int JOIN_TRACK_WITH_ALBUMARTIST_ALIASED = 15;

    /**
     * Every MultiCursorAdapter built by the four factories receives these values through
     * setPriority and setThreadLimit.
     */
    private static final int CURSOR_ADAPTER_PRIORITY = 10;
    private static final int CURSOR_ADAPTER_CORES = 2;

    /**
     * Obtained in the constructor from GMMLDatabaseHelper.acquire; close() makes the matching
     * release call.
     */
    GMMLDatabaseHelper m_DBHelper;

    /**
     * Supplies album row offsets to getRandomAlbum. getRandomAlbum keeps its limit equal to the
     * current album count, and saveRandomAlbumList and loadRandomAlbumList persist its state.
     */
    NoRepeatGenerator m_PlayedRandomAlbums;
    Random m_Random;
    /**
     * Holds the row offsets into tracks that getRandomTrack has already used. It is cleared once
     * its size reaches the reset amount computed in that method.
     */
    HashSet<Integer> m_RandomSongs;
    /**
     * Holds the album ids reported through markAlbumPlayed. getRandomAlbum skips these ids and
     * clears the set each time it resets the generator.
     */
    HashSet<Integer> m_RecentlyPlayedAlbums;

    /**
     * Acquires the shared database helper and creates empty random-pick state. No query runs here;
     * the first one happens when a method calls getDB().
     */
    public GMMLMusicSource(Context TheContext) {
        m_DBHelper = GMMLDatabaseHelper.acquire(TheContext);

        m_PlayedRandomAlbums = new NoRepeatGenerator();
        m_Random = new Random();
        m_RandomSongs = new  HashSet<Integer>();
        m_RecentlyPlayedAlbums = new HashSet<Integer>();
    }

    /**
     * Drops the five builder references set to null here and releases the helper acquired in the
     * constructor. An adapter built afterwards by the genre, album or song factories would receive
     * a null builder, so the factories are not meant to be used after close.
     */
    @Override
    public void close() {
        m_ArtistExtraDataQueryBuilder = null;
        m_AlbumExtraDataQueryBuilder = null;
        m_GenreExtraDataQueryBuilder = null;
        m_TrackExtraDataQueryBuilder = null;
        m_AlbumsTrackExtraDataQueryBuilder = null;

        GMMLDatabaseHelper.release();
    }

    /**
     * Every query in the class comes through this method, so all of them run against the helper's
     * readable database. The reference is fetched again for each query rather than cached in a
     * field.
     */
    private SQLiteDatabase getDB() {
        return m_DBHelper.getReadableDatabase();
    }

    /**
     * Builds the adapter for the genre list. With stats on, which is the default when the
     * preference is unset, each row shows the genre name plus artist, album and track counts.
     * Those counts are fetched per row through m_GenreExtraDataQueryBuilder and formatted by
     * GenreBinder. With stats off, a plain single-text row is used. In both cases the cursor must
     * have a genre column, which getGenreCursor provides.
     */
    @Override
    public MultiCursorAdapter getGenreCursorAdapter(Context TheContext, Cursor TheCursor) {
        MultiCursorAdapter Result = null;
        boolean ShowGenreStats = PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_GENRE_SHOW_STATS, true);

        if (ShowGenreStats) {
            Result =
                    new MultiCursorAdapter(TheContext, R.layout.library_genre_listitem, TheCursor, new String[ ]{
                            "genre"
                    },
                                           new int[ ]{
                                                   R.id.library_genre_listitem_genre
                                           }
                    );

            // The extra-data builder is called with each row's _id, which getGenreCursor aliases
            // from genre_id. Its query names the three count columns exactly as they are listed
            // here.
            Result.addExtraData(m_GenreExtraDataQueryBuilder, new String[ ]{
                                        "artist_count", "album_count", "track_count"
                                },
                                new int[ ]{
                                        R.id.library_genre_listitem_artistcount,
                                        R.id.library_genre_listitem_albumcount,
                                        R.id.library_genre_listitem_trackcount
                                },
                                LibraryCursorBinders.GenreBinder
            );
        } else {
            Result =
                    new MultiCursorAdapter(TheContext, R.layout.list_item, TheCursor, new String[ ]{
                            "genre"
                    },
                                           new int[ ]{
                                                   R.id.def_listitem
                                           }
                    );
        }

        // Both branches reach this point, so the priority and thread limit are applied whichever
        // layout was chosen.
        Result.setPriority(CURSOR_ADAPTER_PRIORITY);
        Result.setThreadLimit(CURSOR_ADAPTER_CORES);

        return Result;
    }

    /**
     * Builds the adapter for the artist list. With stats on, each row adds album and track counts
     * from one of two counting queries. Which query is used depends on the kind of artist list the
     * cursor came from.
     */
    @Override
    public MultiCursorAdapter getArtistCursorAdapter(Context TheContext, Cursor TheCursor) {
        MultiCursorAdapter Result = null;
        boolean ShowArtistStats = PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ARTIST_SHOW_STATS, true);

        if (ShowArtistStats) {
            Result = new MultiCursorAdapter(TheContext,
                                            R.layout.library_artist_listitem,
                                            TheCursor,
                                            new String[ ]{
                                                    "artist"
                                            },
                                            new int[ ]{
                                                    R.id.library_artist_listitem_artist
                                            }
            );

            IExtraDataQueryBuilder QueryBuilder = null;

            // getArtistCursor selects artist_id only in plain-artist mode and albumartist_id in
            // album-artist mode, and getColumnIndex returns -1 for a missing column. The column's
            // presence therefore picks the matching count query. m_ArtistExtraDataQueryBuilder
            // counts through artist_tracks and artist_albums; m_AlbumArtistExtraDataQueryBuilder
            // counts through albumartist_albums.
            if (TheCursor.getColumnIndex("artist_id") != -1) {
                QueryBuilder =
                        m_ArtistExtraDataQueryBuilder;
            } else {
                QueryBuilder =
                        m_AlbumArtistExtraDataQueryBuilder;
            }

            // Both count queries return album_count and track_count under these names, so the same
            // view ids and binder work for either one.
            Result.addExtraData(QueryBuilder, new String[ ]{
                                        "album_count", "track_count"
                                },
                                new int[ ]{
                                        R.id.library_artist_listitem_albumcount,
                                        R.id.library_artist_listitem_trackcount
                                },
                                LibraryCursorBinders.ArtistBinder
            );
        } else {
            Result =
                    new MultiCursorAdapter(TheContext, R.layout.list_item, TheCursor, new String[ ]{
                            "artist"
                    },
                                           new int[ ]{
                                                   R.id.def_listitem
                                           }
                    );
        }

        Result.setPriority(CURSOR_ADAPTER_PRIORITY);
        Result.setThreadLimit(CURSOR_ADAPTER_CORES);

        return Result;
    }

    /**
     * Chooses one of three album layouts from two preferences: stats with art, stats without art,
     * or a bare two-line list. Both stats layouts add the track count and total duration for each
     * row from m_AlbumExtraDataQueryBuilder. The art layout binds album_art, and the album cursors
     * select that column only when PREF_LIB_ALBUM_SHOW_ART is on, so the same flag controls both
     * sides.
     */
    @Override
    public MultiCursorAdapter getAlbumCursorAdapter(Context TheContext, Cursor TheCursor) {
        MultiCursorAdapter Result = null;
        boolean ShowAlbumStats = PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_STATS, true);

        if (ShowAlbumStats) {
            // The art preference is read only when stats are on; with stats off, the bare layout
            // never shows art whatever this flag says.
            boolean ShowAlbumArt = PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_ART, true);

            if (ShowAlbumArt) {
                String[ ] From = {
                        "album",
                        "artist",
                        "album_year",
                        "album_art",
                        "_id"
                };

                // The _id column has no view of its own
                int[ ] To =
                        new int[ ]{
                                R.id.library_album_listitem_album,
                                R.id.library_album_listitem_artist,
                                R.id.library_album_listitem_year,
                                R.id.library_album_listitem_albumart,
                                0
                        };

                // Only this branch passes a binder to the adapter constructor; the other layouts
                // are built without one.
                AlbumWithArtBinder Binder = new AlbumWithArtBinder(TheContext);

                Result = new MultiCursorAdapter(TheContext, R.layout.library_album_withart_listitem, TheCursor, From, To, Binder);

                Result.setPriority(CURSOR_ADAPTER_PRIORITY);
                Result.setThreadLimit(CURSOR_ADAPTER_CORES);

                Result.addExtraData(m_AlbumExtraDataQueryBuilder, new String[ ]{
                                            "track_count", "album_duration"
                                    },
                                    new int[ ]{
                                            R.id.library_album_listitem_trackcount,
                                            R.id.library_album_listitem_duration
                                    },
                                    LibraryCursorBinders.AlbumBinder
                );
            } else {
                // Without art, only album, artist and year come from the cursor itself; the track
                // count and duration still come from the per-row query added below.
                String[ ] From = {
                        "album", "artist", "album_year"
                };

                Result = new MultiCursorAdapter(TheContext, R.layout.library_album_listitem, TheCursor, From, new int[ ]{
                        R.id.library_album_listitem_album,
                        R.id.library_album_listitem_artist,
                        R.id.library_album_listitem_year
                }
                );

                Result.addExtraData(m_AlbumExtraDataQueryBuilder, new String[ ]{
                                            "track_count", "album_duration"
                                    },
                                    new int[ ]{
                                            R.id.library_album_listitem_trackcount,
                                            R.id.library_album_listitem_duration
                                    },
                                    LibraryCursorBinders.AlbumBinder
                );
            }
        } else {
            // The stats-off layout shares list_test with the stats-off song list, reusing its two
            // text views for album and artist.
            String[ ] From = {
                    "album", "artist"
            };

            Result = new MultiCursorAdapter(TheContext, R.layout.list_test, TheCursor, From, new int[ ]{
                    R.id.albumlist_album, R.id.albumlist_artist
            }
            );
        }

        Result.setPriority(CURSOR_ADAPTER_PRIORITY);
        Result.setThreadLimit(CURSOR_ADAPTER_CORES);

        return Result;
    }

    /**
     * ShowTrackNo chooses between the album-track layout and the all-songs layout. The album-track
     * layout binds duration, name and track number, and adds the artist from
     * m_AlbumsTrackExtraDataQueryBuilder. The all-songs layout binds duration, name and year, and
     * adds artist and album from m_TrackExtraDataQueryBuilder. Every song cursor below selects
     * track_name, track_duration and track_year, and all except the all-songs cursor also select
     * track_no.
     */
    @Override
    public MultiCursorAdapter getSongCursorAdapter(Context
                                                   TheContext, Cursor TheCursor, boolean
                                                   ShowTrackNo) {
        MultiCursorAdapter Result = null;
        boolean ShowTrackStats = PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_SONG_SHOW_STATS, true);

        if (ShowTrackStats) {
            if (ShowTrackNo) {
                Result = new MultiCursorAdapter(TheContext,
                                                R.layout.library_track_listitem,
                                                TheCursor,
                                                new String[ ]{
                                                        "track_duration",
                                                        "track_name",
                                                        "track_no"
                                                },
                                                new int[ ]{
                                                        R.id.library_track_listitem_trackduration,
                                                        R.id.library_track_listitem_track,
                                                        R.id.library_track_listitem_trackno
                                                },
                                                LibraryCursorBinders.TrackBinder
                );

                // The extra query is keyed by the row's _id, which every song cursor aliases from
                // tracks.song_id. No binder is passed for the artist column.
                Result.addExtraData(m_AlbumsTrackExtraDataQueryBuilder, new String[ ]{
                                            "artist"
                                    },
                                    new int[ ]{
                                            R.id.library_track_listitem_artist
                                    },
                                    null
                );
            } else {
                // This layout binds track_year in place of track_no, which matches
                // getSongCursor(Context) because that cursor has no track_no column.
                Result = new MultiCursorAdapter(TheContext,
                                                R.layout.library_alltracks_listitem,
                                                TheCursor,
                                                new String[ ]{
                                                        "track_duration",
                                                        "track_name",
                                                        "track_year"
                                                },
                                                new int[ ]{
                                                        R.id.library_track_listitem_trackduration,
                                                        R.id.library_track_listitem_track,
                                                        R.id.library_track_listitem_year
                                                },
                                                LibraryCursorBinders.TrackBinder
                );

                Result.addExtraData(m_TrackExtraDataQueryBuilder, new String[ ]{
                                            "artist", "album"
                                    },
                                    new int[ ]{
                                            R.id.library_track_listitem_artist,
                                            R.id.library_track_listitem_album
                                    },
                                    null
                );
            }
        } else {
            // With stats off, only the track name comes from the cursor. The artist is still
            // fetched per row, so even the plain layout runs one extra query for each row it
            // shows.
            Result = new MultiCursorAdapter(TheContext, R.layout.list_test, TheCursor, new String[ ]{
                    "track_name"
            },
                                            new int[ ]{
                                                    R.id.albumlist_album
                                            }
            );

            Result.addExtraData(m_AlbumsTrackExtraDataQueryBuilder, new String[ ]{
                                        "artist"
                                },
                                new int[ ]{
                                        R.id.albumlist_artist
                                },
                                null
            );
        }

        Result.setPriority(CURSOR_ADAPTER_PRIORITY);
        Result.setThreadLimit(CURSOR_ADAPTER_CORES);

        return Result;
    }

    /**
     * Lists every genre with genre_id aliased to _id, the id column Android's CursorAdapter
     * classes require. The stored sort text is passed unchanged as the orderBy argument. The
     * caller closes the cursor.
     */
    @Override
    public Cursor getGenreCursor(Context TheContext) {
        Cursor Result = null;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_GENRE_SORT, DEFAULT_LIB_GENRE_SORT);

        Result = getDB().query("genres", new String[ ]{
                "genre", "genre_id AS _id"
        },
                               null,
                               null,
                               null,
                               null,
                               SortString
        );

        return Result;
    }

    /**
     * Lists artists for the library view. With the album-artist preference on, which is the
     * default, it reads only artists that appear in albumartist_albums and names the id
     * albumartist_id. With it off, it reads artists linked to albums through artist_albums and
     * names the id artist_id. Other methods, such as getTrackListFromArtistSelection and
     * getAlbumCursor(Context, long, Cursor), tell the two modes apart by those column names.
     * DISTINCT collapses the one row per album that the joins produce.
     */
    @Override
    public Cursor getArtistCursor(Context TheContext) {
        Cursor Result = null;

        String[ ] SelectionArgs = null;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ARTIST_SORT, DEFAULT_LIB_ARTIST_SORT);
        String Query;
        String TheString = TheContext.getString(R.string.the);

        // The prefix-ignoring sort replaces only the two exact default sort strings; any other
        // stored sort is used as it is, and SelectionArgs stays null. substr(artist, 5) compares
        // names from their fifth character on, so a name such as 'Abc Xyz' sorts under 'Xyz' when
        // the pattern matches. The pattern is the localized R.string.the followed by a space and a
        // % wildcard, bound to the ? in the ORDER BY.
        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ARTIST_IGNORE_PREFIX, false)) {
            if (SortString.equals(DEFAULT_LIB_ARTIST_SORT)) {
                SortString =
                        "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase asc";
                SelectionArgs = new String[ ]{
                        TheString + " %"
                };
            } else if (SortString.equals(DEFAULT_LIB_ARTIST_SORT_DESC)) {
                SortString =
                        "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase desc";
                SelectionArgs = new String[ ]{
                        TheString + " %"
                };
            }
        }

        // The same preference key is read in the song and track-list methods below, so the whole
        // library stays in one mode at a time.
        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean("lib_artist_show_album_artists", true)) {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS albumartist_id, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS _id FROM albumartist_albums" +
                    getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                    " ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS artist_id, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS _id FROM artists" +
                    getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                    " ORDER BY " +
                    SortString;
        }

        // SelectionArgs is non-null only when the ORDER BY holds the prefix placeholder, so the
        // number of arguments always matches the number of ? in the query.
        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    /**
     * Lists every album once. GROUP BY _id collapses the one row per album artist that
     * albumartist_albums yields. The CASE labels an album with more than one distinct album artist
     * as 'Various'; an album with a single album artist shows that artist's name. album_art is
     * selected only when art display is on, which matches what getAlbumCursorAdapter binds.
     */
    @Override
    public Cursor getAlbumCursor(Context TheContext) {
        Cursor Result = null;
        String AlbumArt = "";

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_ART, true)) {
            // The trailing comma and space let this fragment sit between album_year and the CASE
            // expression; when it is empty, the select list still reads correctly.
            AlbumArt = ALBUM_TABLE_DOT_ALBUM_ART + " AS album_art, ";
        }

        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ALBUM_ALL_SORT, DEFAULT_LIB_ALBUM_SORT);

        String Query = "SELECT DISTINCT " +
                ALBUM_TABLE_DOT_ALBUM +
                " AS album, " +
                ALBUM_TABLE_DOT_ALBUM_ID +
                " AS _id, " +
                ALBUM_TABLE_DOT_ALBUM_YEAR +
                " AS album_year, " +
                AlbumArt +
                " CASE WHEN COUNT(DISTINCT " +
                ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                ") > 1 THEN 'Various' ELSE " +
                ARTIST_TABLE_DOT_ARTIST +
                " END AS artist" +
                " FROM albumartist_albums" +
                getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                getJoinSegment(JOIN_ALBUMARTIST_WITH_ALBUM) +
                " GROUP BY _id ORDER BY " +
                SortString;

        Result = getDB().rawQuery(Query, null);

        return Result;
    }

    /**
     * Lists every track with no joins. tracks.song_id is aliased to _id, so a selected row's _id
     * can go straight to getTrackListFromSongSelection or getTrack. No track_no column is
     * selected, which is why the all-songs layout shows the year instead.
     */
    @Override
    public Cursor getSongCursor(Context TheContext) {
        Cursor Result = null;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_ALL_SORT, DEFAULT_LIB_ALL_SONG_SORT);

        String Query = "SELECT DISTINCT " +
                "track_name, " +
                "track_duration, " +
                "track_year, " +
                TRACK_TABLE_DOT_TRACK_ID + " AS _id" + " FROM " +
                "tracks" + " ORDER BY " + SortString;

        Result = getDB().rawQuery(Query, null);

        return Result;
    }

    /**
     * Same two modes as the unfiltered artist list, limited to tracks whose genre_id equals
     * GenreSelectionId. In album-artist mode a track reaches artists through its album's
     * albumartist_albums rows, so an album artist is listed when any track on one of their albums
     * has that genre.
     */
    @Override
    public Cursor getArtistCursor(Context TheContext, long GenreSelectionId) {
        Cursor Result = null;
        String Query;
        String[ ] SelectionArgs = {
                String.valueOf(GenreSelectionId)
        };

        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ARTIST_SORT, DEFAULT_LIB_ARTIST_SORT);
        String TheString = TheContext.getString(R.string.the);

        // The genre id must stay first in SelectionArgs because its ? in the WHERE clause comes
        // before the ? inside the rewritten ORDER BY. For example, genre 7 binds as {"7", prefix
        // pattern}; with a custom sort, only {"7"} is bound.
        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ARTIST_IGNORE_PREFIX, false)) {
            if (SortString.equals(DEFAULT_LIB_ARTIST_SORT)) {
                SortString =
                        "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase asc";
                SelectionArgs = new String[ ]{
                        String.valueOf(GenreSelectionId), TheString + " %"
                };
            } else if (SortString.equals(DEFAULT_LIB_ARTIST_SORT_DESC)) {
                SortString =
                        "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase desc";
                SelectionArgs = new String[ ]{
                        String.valueOf(GenreSelectionId), TheString + " %"
                };
            }
        }

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean("lib_artist_show_album_artists", true)) {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS albumartist_id, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                    getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                    " WHERE " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS _id, " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    " AS artist_id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                    " WHERE " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        }

        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    /**
     * Returns the albums of one artist id. When IsAlbumArtist is false the link is artist_albums;
     * when true it is albumartist_albums, so the same number can select different album sets
     * depending on the flag. The artist column repeats that artist's name on every row, and
     * album_art is included only when art display is on.
     */
    @Override
    public Cursor getAlbumCursor(Context TheContext, long
            ArtistID, boolean IsAlbumArtist) {
        Cursor Result = null;
        String[ ] SelectionArgs = {
                String.valueOf(ArtistID)
        };

        String AlbumArt = "";

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_ART, true)) {
            AlbumArt = ALBUM_TABLE_DOT_ALBUM_ART + " AS album_art, ";
        }

        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ALBUM_SORT, DEFAULT_LIB_ALBUM_SORT);

        String Query;

        if (!IsAlbumArtist) {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ALBUM_TABLE_DOT_ALBUM +
                    " AS album, " +
                    ALBUM_TABLE_DOT_ALBUM_ID +
                    " AS _id, " +
                    AlbumArt +
                    ALBUM_TABLE_DOT_ALBUM_YEAR +
                    " AS album_year" +
                    " FROM artists" +
                    getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ALBUM_TABLE_DOT_ALBUM +
                    " AS album, " +
                    ALBUM_TABLE_DOT_ALBUM_ID +
                    " AS _id, " +
                    AlbumArt +
                    ALBUM_TABLE_DOT_ALBUM_YEAR +
                    " AS album_year" +
                    " FROM albumartist_albums" +
                    getJoinSegment(JOIN_ALBUMARTIST_WITH_ALBUM) +
                    getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? ORDER BY " +
                    SortString;
        }

        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    /**
     * Returns the albums of one artist that hold at least one track in the given genre. The join
     * from albums to tracks brings in tracks.genre_id for the filter, and DISTINCT removes the
     * repeated row each matching track adds. The album-artist branch still starts from artists but
     * links to albums through albumartist_albums.
     */
    @Override
    public Cursor getAlbumCursor(Context TheContext, long GenreID, long ArtistID, boolean
            IsAlbumArtist) {
        Cursor Result = null;
        String Query;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ALBUM_SORT, DEFAULT_LIB_ALBUM_SORT);
        String AlbumArt = "";

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_ART, true)) {
            AlbumArt = ALBUM_TABLE_DOT_ALBUM_ART + " AS album_art, ";
        }

        if (!IsAlbumArtist) {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ALBUM_TABLE_DOT_ALBUM +
                    " AS album, " +
                    ALBUM_TABLE_DOT_ALBUM_ID +
                    " AS _id, " +
                    AlbumArt +
                    ALBUM_TABLE_DOT_ALBUM_YEAR +
                    " AS album_year" +
                    " FROM artists" +
                    getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                    getJoinSegment(JOIN_ALBUM_WITH_TRACK_ID) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    ARTIST_TABLE_DOT_ARTIST +
                    " AS artist, " +
                    ALBUM_TABLE_DOT_ALBUM +
                    " AS album, " +
                    ALBUM_TABLE_DOT_ALBUM_ID +
                    " AS _id, " +
                    AlbumArt +
                    ALBUM_TABLE_DOT_ALBUM_YEAR +
                    " AS album_year" +
                    " FROM artists" +
                    getJoinSegment(JOIN_ALBUMARTIST_NAME_WITH_ALBUM) +
                    getJoinSegment(JOIN_ALBUM_WITH_TRACK_ID) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        }

        // The arguments are artist then genre, the order in which the two placeholders appear in
        // either query.
        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(ArtistID), String.valueOf(GenreID)
        });

        return Result;
    }

    /**
     * Takes the selected row of an artist list cursor, which must already be positioned on that
     * row. An artist_id column means the cursor is a plain-artist list, so plain matching is used.
     * Otherwise the albumartist_id column is read and album-artist matching is used.
     */
    @Override
    public Cursor getAlbumCursor(Context TheContext, long GenreID, Cursor ArtistSelectionCursor) {
        Cursor Result = null;
        int ArtistIDIndex = ArtistSelectionCursor.getColumnIndex("artist_id");

        if (ArtistIDIndex != -1) {
            long ArtistID = ArtistSelectionCursor.getLong(ArtistIDIndex);

            Result = getAlbumCursor(TheContext, GenreID, ArtistID, false);
        } else {
            long AlbumArtistID = ArtistSelectionCursor.getLong(ArtistSelectionCursor.getColumnIndex(
                    "albumartist_id"
            ));

            Result = getAlbumCursor(TheContext, GenreID, AlbumArtistID, true);
        }

        return Result;
    }

    /**
     * Returns the tracks of one album in the album-track sort order. When FromLibraryByArtist is
     * set, the artist join and an extra filter keep only tracks credited to ArtistID, so an album
     * with several artists shows just that artist's songs; otherwise ArtistID is ignored. The
     * arguments follow placeholder order, album first and then artist, for example {"12", "4"}.
     */
    @Override
    public Cursor getSongCursor(Context TheContext, long
            AlbumID, boolean
                                        FromLibraryByArtist, long ArtistID) {
        Cursor Result = null;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_SORT, DEFAULT_LIB_SONG_SORT);
        String LocalJoin = "";
        String LocalWhere = "";

        String[ ] SelectionArgs = {
                String.valueOf(AlbumID)
        };

        if (FromLibraryByArtist) {
            LocalJoin = getJoinSegment(JOIN_TRACK_WITH_ARTIST);
            LocalWhere = " AND " + ARTIST_TABLE_DOT_ARTIST_ID + "=?";
            SelectionArgs = new String[ ]{
                    String.valueOf(AlbumID), String.valueOf(ArtistID)
            };
        }

        String Query = "SELECT DISTINCT " +
                "track_name, " +
                "track_no, " +
                "track_duration, " +
                "track_year, " +
                TRACK_TABLE_DOT_TRACK_ID +
                " AS _id" +
                " FROM tracks" +
                LocalJoin +
                " WHERE " +
                TRACK_TABLE_DOT_ALBUM_ID +
                "=?" +
                LocalWhere +
                " ORDER BY " +
                SortString;

        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    /**
     * Returns the tracks of one album, narrowed to one artist and one genre. In album-artist mode
     * the artist id is matched through the album's albumartist_albums rows; otherwise it is
     * matched through the track's own artist_tracks rows.
     */
    @Override
    public Cursor getSongCursor(Context TheContext, long GenreID, long ArtistID, long AlbumID) {
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_SORT, DEFAULT_LIB_SONG_SORT);
        String Query;

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean("lib_artist_show_album_artists", true)) {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ALBUM) +
                    getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                    getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                    " WHERE " +
                    TRACK_TABLE_DOT_ALBUM_ID + "=? AND " +
                    ARTIST_TABLE_DOT_ARTIST_ID + "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID + "=? " +
                    "ORDER BY " +
                    SortString;

        } else {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                    getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                    " WHERE " +
                    TRACK_TABLE_DOT_ALBUM_ID + "=? AND " +
                    ARTIST_TABLE_DOT_ARTIST_ID + "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID + "=? " +
                    "ORDER BY " +
                    SortString;
        }

        // The arguments album, artist, genre follow the order of the three WHERE placeholders in
        // both branches.
        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(AlbumID), String.valueOf(ArtistID), String.valueOf(GenreID)
        });

        return Result;
    }

    /**
     * Returns the tracks of one album through artist_tracks, artists and artist_albums. Inner
     * joins drop any track without an artist link. DISTINCT folds the repeated rows these joins
     * produce, one for each album of each credited artist.
     */
    @Override
    public Cursor getSongCursor(Context TheContext, long AlbumID) {
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_SORT, DEFAULT_LIB_SONG_SORT);

        String Query = "SELECT DISTINCT " +
                "track_name, " +
                "track_no, " +
                "track_duration, " +
                "track_year, " +
                TRACK_TABLE_DOT_TRACK_ID +
                " AS _id" +
                " FROM tracks" +
                getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                " WHERE " +
                TRACK_TABLE_DOT_ALBUM_ID +
                "=? ORDER BY " +
                SortString;

        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(AlbumID)
        });

        return Result;
    }

    /**
     * Reads the album-artist mode from preferences and delegates, so this call and the artist list
     * screens agree on which kind of id ArtistID is.
     */
    @Override
    public Cursor getArtistSongsCursor(Context TheContext, long ArtistID) {
        Cursor Result;

        Result = getArtistSongsCursor(TheContext,
                                      ArtistID,
                                      PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean("lib_artist_show_album_artists", true)
        );

        return Result;
    }

    /**
     * Returns all tracks of an artist, sorted by the all-songs preference. For album artists, a
     * track qualifies when its album is linked to the artist in albumartist_albums. Otherwise the
     * track itself must be linked to the artist in artist_tracks.
     */
    @Override
    public Cursor getArtistSongsCursor(Context TheContext, long ArtistID, boolean IsAlbumArtists) {
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_ALL_SORT, DEFAULT_LIB_ALL_SONG_SORT);
        String Query;

        if (IsAlbumArtists) {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                    " WHERE " +
                    ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                    "=? ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? ORDER BY " +
                    SortString;
        }

        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(ArtistID)
        });

        return Result;
    }

    /**
     * Uses the same two matching rules as the previous overload and also requires the track's
     * genre_id to equal GenreID. The arguments are artist then genre, matching the placeholder
     * order.
     */
    @Override
    public Cursor getArtistSongsCursor(Context TheContext, long GenreID, long ArtistID) {
        String Query;
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_ALL_SORT, DEFAULT_LIB_ALL_SONG_SORT);

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean("lib_artist_show_album_artists", true)) {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                    " WHERE " +
                    ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                    "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        } else {
            Query = "SELECT DISTINCT " +
                    "track_name, " +
                    "track_no, " +
                    "track_duration, " +
                    "track_year, " +
                    TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                    " FROM tracks" +
                    getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                    " WHERE " +
                    ARTIST_TABLE_DOT_ARTIST_ID +
                    "=? AND " +
                    TRACK_TABLE_DOT_GENRE_ID +
                    "=? ORDER BY " +
                    SortString;
        }

        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(ArtistID), String.valueOf(GenreID)
        });

        return Result;
    }

    /**
     * Returns the tracks of one genre from the tracks table alone; genre_id needs no table prefix
     * because nothing else is joined.
     */
    @Override
    public Cursor getGenreSongsCursor(Context TheContext, long GenreID) {
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_SONG_ALL_SORT, DEFAULT_LIB_ALL_SONG_SORT);

        String Query = "SELECT DISTINCT " +
                "track_name, " +
                "track_no, " +
                "track_duration, " +
                "track_year, " +
                TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                " FROM tracks" +
                " WHERE " +
                "genre_id" +
                "=? ORDER BY " +
                SortString;

        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(GenreID)
        });

        return Result;
    }

    /**
     * Returns the albums with at least one track in the genre, one row per album. The tracks join
     * multiplies rows and GROUP BY _id collapses them. COUNT(DISTINCT) still counts album artists
     * rather than joined rows, so the 'Various' label works as in getAlbumCursor.
     */
    @Override
    public Cursor getGenreAlbumsCursor(Context TheContext, long GenreID) {
        Cursor Result;
        String SortString = PreferenceManager.getDefaultSharedPreferences(TheContext).getString(PREF_LIB_ALBUM_ALL_SORT, DEFAULT_LIB_ALBUM_SORT);
        String AlbumArt = "";

        if (PreferenceManager.getDefaultSharedPreferences(TheContext).getBoolean(PREF_LIB_ALBUM_SHOW_ART, true)) {
            AlbumArt = ALBUM_TABLE_DOT_ALBUM_ART + " AS album_art, ";
        }

        String Query = "SELECT DISTINCT " +
                ALBUM_TABLE_DOT_ALBUM + " AS album, " +
                ALBUM_TABLE_DOT_ALBUM_ID + " AS _id, " +
                ALBUM_TABLE_DOT_ALBUM_YEAR + " AS album_year, " +
                AlbumArt +
                " CASE WHEN COUNT(DISTINCT " + ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID + ") > 1 THEN 'Various' " +
                "ELSE " + ARTIST_TABLE_DOT_ARTIST + " END AS artist" +
                " FROM albumartist_albums" +
                getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                getJoinSegment(JOIN_ALBUMARTIST_WITH_ALBUM) +
                getJoinSegment(JOIN_ALBUM_WITH_TRACK_ID) +
                " WHERE " +
                TRACK_TABLE_DOT_GENRE_ID + "=? GROUP BY _id" +
                " ORDER BY " + SortString;

        Result = getDB().rawQuery(Query, new String[ ]{
                String.valueOf(GenreID)
        });

        return Result;
    }

    //
    // Arbitrary query

    @Override
    public Cursor getCustomCursor(Context TheContext, String Query, String[ ] SelectionArgs) {
        Cursor Result = null;

        // Runs the caller's SQL and arguments unchanged; the cursor is returned open, and the
        // caller closes it.
        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    //
    // The getTrackListFrom...() methods return a list of tracks for a selection

    @Override
    public ArrayList<ITrack> getTrackListFromGenreSelection(Context TheContext, Cursor
            PositionedCursor) {
        ArrayList<ITrack> Result = null;
        // _id on the positioned row is the genre id, as getGenreCursor aliases it.
        Long GenreId = Long.valueOf(PositionedCursor.getLong(PositionedCursor.getColumnIndex("_id")));

        Result = getTrackListFromGenreSelection(TheContext, GenreId.longValue());

        return Result;
    }

    /**
     * Builds a playable list of one genre's tracks, ordered by URI. Rows become tracks one at a
     * time. If an exception stops the loop, it is logged and the tracks built so far are returned,
     * and the cursor is closed in every case.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromGenreSelection(Context TheContext, long GenreId) {
        GMLog.d(TAG, "getUriListFromGenreSelection()");

        ArrayList<ITrack> PlaylistTracks = new ArrayList<ITrack>();
        Cursor NewCursor = null;

        try {
            NewCursor = getDB().query("tracks",
                                      new String[ ]{
                                              "song_id", "track_uri", "track_no"
                                      },
                                      "genre_id=?",
                                      new String[ ]{
                                              String.valueOf(GenreId)
                                      },
                                      null,
                                      null,
                                      "track_uri ASC"
            );

            int UriIndex = NewCursor.getColumnIndex("track_uri");
            int TrackIndex = NewCursor.getColumnIndex("song_id");
            int TrackNoIndex = NewCursor.getColumnIndex("track_no");
            String CurrentUri;
            long CurrentTrack;
            int CurrentTrackNo;
            // One map is created for each list and passed to every createTrack call for that list,
            // so all tracks built in one pass share it; the next list starts with a new, empty
            // map.
            Hashtable<String, CUEFile> Tracks = new Hashtable<String, CUEFile>();

            // moveToFirst is false for an empty result, so a genre with no tracks gives an empty
            // list, not null.
            if (NewCursor.moveToFirst()) {
                do {
                    CurrentUri = NewCursor.getString(UriIndex);
                    CurrentTrack = NewCursor.getLong(TrackIndex);
                    CurrentTrackNo = NewCursor.getInt(TrackNoIndex);

                    PlaylistTracks.add(Track.createTrack(TheContext,
                                                         CurrentTrack,
                                                         URI_FILE_PREFIX + CurrentUri,
                                                         CurrentTrackNo,
                                                         Tracks
                                       )
                    );
                } while (NewCursor.moveToNext());
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getUriListFromGenreSelection() exception", ex);
        } finally {
            if (NewCursor != null) {
                NewCursor.close();
            }
        }

        return PlaylistTracks;
    }

    /**
     * Chooses the id column from the positioned row. albumartist_id, which album-artist lists from
     * getArtistCursor and search type 6 carry, means album-artist matching. Otherwise artist_id is
     * read and plain matching is used.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromArtistSelection(Context TheContext, Cursor
            PositionedCursor) {
        ArrayList<ITrack> PlaylistTracks = null;
        int ArtistIdIndex = PositionedCursor.getColumnIndex("albumartist_id");
        boolean IsAlbumArtist = false;
        long ArtistID;

        if (ArtistIdIndex != -1) {
            IsAlbumArtist = true;
        }

        if (IsAlbumArtist) {
            ArtistID = PositionedCursor.getLong(ArtistIdIndex);
        } else {
            ArtistID = PositionedCursor.getLong(PositionedCursor.getColumnIndex("artist_id"));
        }

        PlaylistTracks = getTrackListFromArtistSelection(TheContext, ArtistID, IsAlbumArtist);

        return PlaylistTracks;
    }

    /**
     * Builds an artist's play list ordered by album id, then disc, track number and URI, so each
     * album plays through in order before the next one starts. Errors are logged and the tracks
     * built before the failure are returned.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromArtistSelection(Context TheContext, long
            ArtistId, boolean AlbumArtist) {
        GMLog.v(TAG, "getTrackListFromArtistSelection()");

        ArrayList<ITrack> PlaylistTracks = new ArrayList<ITrack>();
        Cursor NewCursor = null;

        try {
            // For album artists, a track is included when its album is listed for that artist in
            // albumartist_albums, whatever artists the track itself credits.
            if (AlbumArtist) {
                NewCursor = getDB().rawQuery("SELECT DISTINCT " + TRACK_TABLE_DOT_TRACK_URI +
                                                     " AS track_uri, " +
                                                     TRACK_TABLE_DOT_TRACK_ID +
                                                     " AS song_id," +
                                                     " tracks.track_no AS track_no" +
                                                     " FROM tracks" +
                                                     getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                                                     " WHERE " +
                                                     ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                                     "=? ORDER BY tracks.album_id,disc_no ASC,track_no ASC," +
                                                     "tracks.track_uri ASC",
                                             new String[ ]{
                                                     String.valueOf(ArtistId)
                                             }
                );
            } else {
                // For plain artists, only tracks linked to the artist in artist_tracks are
                // included, so tracks on the artist's albums credited to someone else are left
                // out.
                NewCursor = getDB().rawQuery("SELECT DISTINCT " +
                                                     TRACK_TABLE_DOT_TRACK_URI +
                                                     " AS track_uri, " +
                                                     TRACK_TABLE_DOT_TRACK_ID +
                                                     " AS song_id," +
                                                     " tracks.song_id AS song_id" +
                                                     ", tracks.track_no AS track_no" +
                                                     " FROM tracks" +
                                                     " INNER JOIN artist_tracks" +
                                                     " ON " +
                                                     ARTIST_TRACK_TABLE_DOT_TRACK_ID +
                                                     " = " +
                                                     TRACK_TABLE_DOT_TRACK_ID +
                                                     " WHERE " +
                                                     ARTIST_TRACK_TABLE_DOT_ARTIST_ID +
                                                     "=? ORDER BY tracks.album_id,disc_no ASC,track_no ASC," +
                                                     "tracks.track_uri ASC",
                                             new String[ ]{
                                                     String.valueOf(ArtistId)
                                             }
                );
            }

            int UriIndex = NewCursor.getColumnIndex("track_uri");
            int TrackIndex = NewCursor.getColumnIndex("song_id");
            int TrackNoIndex = NewCursor.getColumnIndex("track_no");
            String CurrentUri;
            long CurrentTrack;
            int CurrentTrackNo;
            Hashtable<String, CUEFile> Tracks = new Hashtable<String, CUEFile>();

            if (NewCursor.moveToFirst()) {
                do {
                    CurrentUri = NewCursor.getString(UriIndex);
                    CurrentTrack = NewCursor.getLong(TrackIndex);
                    CurrentTrackNo = NewCursor.getInt(TrackNoIndex);

                    PlaylistTracks.add(Track.createTrack(TheContext,
                                                         CurrentTrack,
                                                         URI_FILE_PREFIX + CurrentUri,
                                                         CurrentTrackNo,
                                                         Tracks
                                       )
                    );
                } while (NewCursor.moveToNext());
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getUriListFromArtistSelection() exception", ex);
        } finally {
            if (NewCursor != null) {
                NewCursor.close();
            }
        }

        return PlaylistTracks;
    }

    /**
     * Builds an album's list using DEFAULT_LIB_SONG_SORT directly, so the stored song-sort
     * preference does not change playback order. getRandomAlbum reuses this method for the album
     * it picks.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromAlbumSelection(Context TheContext, long AlbumId) {
        ArrayList<ITrack> PlaylistTracks = new ArrayList<ITrack>();
        Cursor NewCursor = null;

        try {
            NewCursor = getDB().query("tracks",
                                      new String[ ]{
                                              "song_id", "track_uri", "track_no"
                                      },
                                      "album_id=?",
                                      new String[ ]{
                                              String.valueOf(AlbumId)
                                      },
                                      null,
                                      null,
                                      DEFAULT_LIB_SONG_SORT
            );

            int UriIndex = NewCursor.getColumnIndex("track_uri");
            int TrackIndex = NewCursor.getColumnIndex("song_id");
            int TrackNoIndex = NewCursor.getColumnIndex("track_no");
            String CurrentUri;
            long CurrentTrack;
            int CurrentTrackNo;
            Hashtable<String, CUEFile> Tracks = new Hashtable<String, CUEFile>();

            if (NewCursor.moveToFirst()) {
                do {
                    CurrentUri = NewCursor.getString(UriIndex);
                    CurrentTrack = NewCursor.getLong(TrackIndex);
                    CurrentTrackNo = NewCursor.getInt(TrackNoIndex);

                    PlaylistTracks.add(Track.createTrack(TheContext,
                                                         CurrentTrack,
                                                         URI_FILE_PREFIX + CurrentUri,
                                                         CurrentTrackNo,
                                                         Tracks
                                       )
                    );
                } while (NewCursor.moveToNext());
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getUriListFromAlbumSelection() exception", ex);
        } finally {
            if (NewCursor != null) {
                NewCursor.close();
            }
        }

        return PlaylistTracks;
    }

    @Override
    public ArrayList<ITrack> getTrackListFromAlbumSelection(Context TheContext, Cursor
            PositionedCursor) {
        GMLog.d(TAG, "getUriListFromAlbumSelection()");

        // _id is the album id, as the album cursors and the album search results alias it.
        Long AlbumId = Long.valueOf(PositionedCursor.getLong(PositionedCursor.getColumnIndex("_id")));

        return getTrackListFromAlbumSelection(TheContext, AlbumId.longValue());
    }

    @Override
    public ArrayList<ITrack> getTrackListFromSongSelection(Context TheContext, Cursor
            PositionedCursor) {
        GMLog.d(TAG, "getUriListFromSongSelection()");

        // _id is the song id, as the song cursors and track searches alias it.
        Long TrackId = Long.valueOf(PositionedCursor.getLong(PositionedCursor.getColumnIndex("_id")));

        return getTrackListFromSongSelection(TheContext, TrackId.longValue());
    }

    /**
     * Returns a list with one track, or an empty list when getTrack finds no row or the query
     * fails.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromSongSelection(Context TheContext, long SongId) {
        ArrayList<ITrack> Result = new ArrayList<ITrack>();

        ITrack NewTrack = getTrack(TheContext, SongId);

        if (NewTrack != null) {
            Result.add(NewTrack);
        }

        return Result;
    }

    /**
     * Returns every track in the table's natural order, with no sort. The columns are selected
     * under the names getTrackListFromSongCursor looks for.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromAllSongs(Context TheContext) {
        Cursor ReturnCursor = null;
        ArrayList<ITrack> Result = new ArrayList<ITrack>();

        try {
            ReturnCursor = getDB().query("tracks",
                                         new String[ ]{
                                                 "track_uri",
                                                 "track_no",
                                                 "song_id"
                                         },
                                         null,
                                         null,
                                         null,
                                         null,
                                         null
            );

            // Result is replaced only after the helper returns, so an exception inside it leaves
            // the empty list made above.
            Result = getTrackListFromSongCursor(TheContext, ReturnCursor);
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (ReturnCursor != null) {
                ReturnCursor.close();
            }
        }

        return Result;
    }

    /**
     * Runs arbitrary SQL and turns the rows into tracks. The query must select track_uri,
     * track_no, and either song_id or _id. Any failure is logged and gives an empty list, because
     * Result is assigned only after the helper finishes.
     */
    @Override
    public ArrayList<ITrack> getTrackListFromQuery(Context TheContext, int QueryType, String
            Query, String[ ]
                                                           Parameters) {
        ArrayList<ITrack> Result = new ArrayList<ITrack>();
        Cursor ReturnCursor = null;

        try {
            ReturnCursor = getDB().rawQuery(Query, Parameters);

            Result = getTrackListFromSongCursor(TheContext, ReturnCursor);
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (ReturnCursor != null) {
                ReturnCursor.close();
            }
        }

        return Result;
    }

    /**
     * Walks the cursor from its first row and builds one track per row; a null cursor, or one with
     * no rows, gives an empty list. The caller keeps ownership of the cursor and closes it.
     */
    private ArrayList<ITrack> getTrackListFromSongCursor(Context
                                                         TheContext, Cursor TheCursor) {
        ArrayList<ITrack> PlaylistTracks = new ArrayList<ITrack>();

        if (TheCursor != null) {
            int UriIndex = TheCursor.getColumnIndex("track_uri");
            int TrackIndex = TheCursor.getColumnIndex("song_id");

            // Falls back to _id for cursors that expose the track id only under that alias, as the
            // song list cursors do.
            if (TrackIndex == -1) {
                TrackIndex = TheCursor.getColumnIndex("_id");
            }

            int TrackNoIndex = TheCursor.getColumnIndex("track_no");
            String CurrentUri;
            long CurrentTrack;
            int CurrentTrackNo;
            Hashtable<String, CUEFile> Tracks = new Hashtable<String, CUEFile>();

            if (TheCursor.moveToFirst()) {
                do {
                    CurrentUri = TheCursor.getString(UriIndex);
                    CurrentTrack = TheCursor.getLong(TrackIndex);
                    CurrentTrackNo = TheCursor.getInt(TrackNoIndex);

                    PlaylistTracks.add(Track.createTrack(TheContext,
                                                         CurrentTrack,
                                                         URI_FILE_PREFIX + CurrentUri,
                                                         CurrentTrackNo,
                                                         Tracks
                                       )
                    );
                } while (TheCursor.moveToNext());
            }
        }

        return PlaylistTracks;
    }

    /**
     * Looks up one track's URI and number by song id, and returns null when no row matches or the
     * query fails. Unlike the list builders, it passes null instead of a shared map.
     */
    @Override
    public ITrack getTrack(Context TheContext, long SongId) {
        ITrack Result = null;
        Cursor ResultCursor = null;

        try {
            ResultCursor = getDB().query("tracks",
                                         new String[ ]{
                                                 "track_uri", "track_no"
                                         },
                                         "song_id=?",
                                         new String[ ]{
                                                 String.valueOf(SongId)
                                         },
                                         null,
                                         null,
                                         null
            );

            if (ResultCursor.moveToFirst()) {
                String NewUri = ResultCursor.getString(ResultCursor.getColumnIndex("track_uri"));
                int NewTrackNo = ResultCursor.getInt(ResultCursor.getColumnIndex("track_no"));

                Result = Track.createTrack(TheContext, SongId, NewUri, NewTrackNo, null);
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (ResultCursor != null) {
                ResultCursor.close();
            }
        }

        return Result;
    }

    /**
     * Parses the stored track_uri into a Uri; returns null when the id has no row or the query
     * fails.
     */
    @Override
    public Uri getSongUri(long Id) {
        Uri Result = null;
        Cursor ResultCursor = null;

        try {
            ResultCursor = getDB().query("tracks",
                                         new String[ ]{
                                                 "track_uri"
                                         },
                                         "song_id=?",
                                         new String[ ]{
                                                 String.valueOf(Id)
                                         },
                                         null,
                                         null,
                                         null
            );

            if (ResultCursor.moveToFirst()) {
                String NewUri = ResultCursor.getString(ResultCursor.getColumnIndex("track_uri"));

                Result = Uri.parse(NewUri);
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (ResultCursor != null) {
                ResultCursor.close();
            }
        }

        return Result;
    }

    /**
     * Builds the Uri from the file's path string without reading the database.
     */
    @Override
    public Uri getSongUri(File SongFile) {
        Uri Result = null;

        Result = Uri.parse(SongFile.getPath());

        return Result;
    }

    /**
     * Field names pass through unchanged for this source.
     */
    @Override
    public String translateField(String Field) {
        String Result = null;

        Result = Field;
        return Result;
    }

    //
    // Returns proper database Id for a given URI, -1 otherwise
    @Override
    public long getSongId(String SongUri) {
        // Matches track_uri by exact string; if several rows share the URI, the first one returned
        // wins. A null URI skips the query and returns -1.
        long SongId = -1;
        Cursor MatchCursor = null;

        if (SongUri != null) {
            try {
                MatchCursor = getDB().query("tracks",
                                            new String[ ]{
                                                    "song_id"
                                            },
                                            "track_uri=?",
                                            new String[ ]{
                                                    SongUri
                                            },
                                            null,
                                            null,
                                            null
                );

                if (MatchCursor.moveToFirst()) {
                    SongId = MatchCursor.getLong(MatchCursor.getColumnIndex("song_id"));
                }
            } catch (Exception ex) {
                GMLog.e(TAG, ex);
            } finally {
                if (MatchCursor != null) {
                    MatchCursor.close();
                }
            }
        }

        return SongId;
    }

    /**
     * Delegates with AdjustFields set to true, so plain field names become qualified columns
     * aliased back to their own names.
     */
    @Override
    public Cursor getSongMetadata(Context TheContext, ITrack TheTrack, String[ ] Fields) {
        Cursor Result;
        boolean AdjustFields = true;

        Result = getSongMetadata(TheContext, TheTrack, Fields, AdjustFields);

        return Result;
    }

    /**
     * Selects the requested fields for one track, joining only the tables those fields need. A
     * track whose id is -1 is looked up by comparing its toString() with track_uri; any other
     * track is looked up by song id. On success the cursor comes back already on its first row,
     * and the caller must close it. With no row or an error, the cursor is closed here and null is
     * returned.
     */
    @Override
    public Cursor getSongMetadata(Context TheContext, ITrack TheTrack, String[ ] Fields, boolean
            AdjustFields) {
        Cursor Result = null;
        Cursor ResultCursor = null;
        // Building the select list can throw for an unsupported field name; that happens here,
        // before the try block, so the exception reaches the caller instead of being logged.
        String SelectSegment = buildSelectClauseForJoins(Fields, AdjustFields);
        String JoinSegment = buildJoinSegmentForTrack(Fields);

        try {
            if (TheTrack.getId() == -1) {
                ResultCursor = getDB().rawQuery("SELECT " +
                                                        SelectSegment +
                                                        " FROM tracks" +
                                                        JoinSegment +
                                                        " WHERE " +
                                                        TRACK_TABLE_DOT_TRACK_URI +
                                                        "=?",
                                                new String[ ]{
                                                        TheTrack.toString()
                                                }
                );
            } else {
                ResultCursor = getDB().rawQuery("SELECT " +
                                                        SelectSegment +
                                                        " FROM tracks" +
                                                        JoinSegment +
                                                        " WHERE " +
                                                        TRACK_TABLE_DOT_TRACK_ID +
                                                        "=?",
                                                new String[ ]{
                                                        String.valueOf(TheTrack.getId())
                                                }
                );
            }

            if (ResultCursor.moveToFirst()) {
                Result = ResultCursor;
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getSongMetadata() exception", ex);
        } finally {
            // The cursor is closed here only when it is not being returned; a cursor handed to the
            // caller stays open.
            if (ResultCursor != null && Result == null) {
                ResultCursor.close();
            }
        }

        return Result;
    }

    /**
     * Selects the requested fields for one album, starting from the artists table. Asking for
     * albumartist or albumartist_id switches the link from artist_albums to albumartist_albums.
     * For example, {"album", "albumartist"} yields albums.album and the album artist's name from
     * artists.artist. The cursor is returned on its first row for the caller to close, or null.
     */
    @Override
    public Cursor getAlbumMetadata(Context TheContext, long
            AlbumId, String[ ]
                                           Fields) {
        Cursor Result = null;
        Cursor ResultCursor = null;
        String SelectSegment = buildSelectClauseForJoins(Fields, true);
        int JoinTable = JOIN_ARTIST_WITH_ALBUM;

        // Check to see if caller wants album artist instead
        for (String ThisField : Fields) {
            if (ThisField.equals("albumartist") || ThisField.equals("albumartist_id")) {
                JoinTable = JOIN_ALBUMARTIST_NAME_WITH_ALBUM;
                break;
            }
        }

        try {
            ResultCursor = getDB().rawQuery("SELECT " +
                                                    SelectSegment +
                                                    " FROM artists" +
                                                    getJoinSegment(JoinTable) +
                                                    " WHERE " +
                                                    ALBUM_TABLE_DOT_ALBUM_ID +
                                                    "=?",
                                            new String[ ]{
                                                    String.valueOf(AlbumId)
                                            }
            );

            if (ResultCursor.moveToFirst()) {
                Result = ResultCursor;
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getAlbumMetadata() exception", ex);
        } finally {
            if (ResultCursor != null && Result == null) {
                ResultCursor.close();
            }
        }

        return Result;
    }

    /**
     * Picks a random row offset into tracks while avoiding offsets used recently, then loads that
     * row. ResetAmount is half the song count, capped at 6000; 100 songs give 50, so the memory is
     * cleared after 50 distinct offsets. With one song, the reset amount is 0, so the memory is
     * cleared after every pick. Up to 50 draws are made, and a draw already in m_RandomSongs is
     * discarded.
     */
    @Override
    public ITrack getRandomTrack(Context TheContext) {
        ITrack Result = null;
        Cursor NewCursor = null;

        try {
            long NumSongs = (int) getSongCount();
            int RandomIndex = -1;
            int ResetAmount = (int) Math.min(NumSongs / 2, 6000);
            int Tries = 50;

            // Random.nextInt throws for a bound of zero, so an empty table skips the loop with
            // offset 0. The query then finds no row, and null is returned.
            if (NumSongs == 0) {
                RandomIndex = 0;
            }

            while (RandomIndex == -1 && Tries-- > 0) {
                RandomIndex = m_Random.nextInt((int) NumSongs);

                if (m_RandomSongs.contains(RandomIndex)) {
                    RandomIndex = -1;
                } else {
                    m_RandomSongs.add(RandomIndex);
                    int RandomSongsSize = m_RandomSongs.size();

                    // Clearing only after the add means the offset just chosen is forgotten with
                    // the rest, so it can come up again on the very next call.
                    if (RandomSongsSize >= ResetAmount) {
                        m_RandomSongs.clear();
                    }
                }
            }

            // LIMIT ?, 1 takes one row at the chosen offset. There is no ORDER BY, so the offset
            // counts rows in the order the table is read.
            NewCursor = getDB().rawQuery("SELECT song_id,track_uri,track_no FROM tracks LIMIT ?, 1",
                                         new String[ ]{
                                                 String.valueOf(RandomIndex)
                                         }
            );

            if (NewCursor.moveToFirst()) {
                String Uri = NewCursor.getString(NewCursor.getColumnIndex("track_uri"));
                long TrackId = NewCursor.getLong(NewCursor.getColumnIndex("song_id"));
                int TrackNo = NewCursor.getInt(NewCursor.getColumnIndex("track_no"));

                Result = Track.createTrack(TheContext,
                                           TrackId,
                                           URI_FILE_PREFIX + Uri,
                                           TrackNo,
                                           null
                );
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getRandomTrack() exception", ex);
        } finally {
            if (NewCursor != null) {
                NewCursor.close();
            }
        }

        return Result;
    }

    /**
     * Chooses a random album, skipping ids marked through markAlbumPlayed, and returns its tracks
     * in album order; with no albums it returns null. The generator is reset to the album count
     * whenever the count changes or the generator reports size 0. The recently played set is
     * cleared at the same time, so skipped ids last only for one generator cycle.
     */
    @Override
    public ArrayList<ITrack> getRandomAlbum(Context TheContext) {
        ArrayList<ITrack> Result = null;
        long AlbumId = -1;
        // The album count sets the generator's limit; a change in the number of albums since the
        // last call forces a reset inside the loop.
        int NumAlbums = (int) getAlbumCount();

        if (NumAlbums != 0) {
            // Keep picking albums until one is found that wasn't played recently
            do {
                // Reset if the amount of albums changed or if want to start a new loop
                if (m_PlayedRandomAlbums.getLimit() != NumAlbums || m_PlayedRandomAlbums.size() == 0) {
                    m_PlayedRandomAlbums.reset(NumAlbums);
                    m_RecentlyPlayedAlbums.clear();
                }

                Cursor NewCursor = null;

                try {
                    // The generator's value is used as a row offset into albums, not as an album
                    // id; the query turns it into the id.
                    int RandomIndex = m_PlayedRandomAlbums.next();

                    NewCursor = getDB().rawQuery("SELECT album_id FROM albums LIMIT ?, 1",
                                                 new String[ ]{
                                                         String.valueOf(RandomIndex)
                                                 }
                    );

                    // If the offset finds no row, AlbumId keeps its previous value, and the loop
                    // condition tests that value again. The loop casts AlbumId to int because the
                    // set holds Integer values from markAlbumPlayed, and a boxed long would never
                    // equal them.
                    if (NewCursor.moveToFirst()) {
                        AlbumId = NewCursor.getLong(NewCursor.getColumnIndex("album_id"));
                    }
                } catch (Exception ex) {
                    GMLog.e(TAG, "getRandomTrack() exception", ex);
                } finally {
                    if (NewCursor != null) {
                        NewCursor.close();
                    }
                }
            } while (m_RecentlyPlayedAlbums.contains((int) AlbumId));

            // AlbumId is still -1 only when no offset query returned a row; in that case no track
            // list is built, and null is returned.
            if (AlbumId != -1) {
                Result = getTrackListFromAlbumSelection(TheContext, AlbumId);
            }
        }

        return Result;
    }

    /**
     * Records an album id so getRandomAlbum passes over it until the next generator reset; marking
     * the same id again changes nothing.
     */
    @Override
    public void markAlbumPlayed(int AlbumId) {
        if (!m_RecentlyPlayedAlbums.contains(AlbumId)) {
            m_RecentlyPlayedAlbums.add(AlbumId);
        }
    }

    /**
     * Writes the generator's state to the app-private file randomalbums.dat, replacing any earlier
     * copy. Only the generator is saved, not the recently played set or m_RandomSongs. Errors are
     * logged, the stream is always closed, and failures while closing are ignored.
     */
    @Override
    public void saveRandomAlbumList(Context TheContext) {
        FileOutputStream FileStream = null;

        try {
            FileStream = TheContext.openFileOutput("randomalbums.dat", Context.MODE_PRIVATE);

            m_PlayedRandomAlbums.writeState(FileStream);
        } catch (FileNotFoundException ex) {
            GMLog.e(TAG, ex);
        } catch (IOException ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (FileStream != null) {
                try {
                    FileStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Restores the generator state that saveRandomAlbumList wrote. Checking fileList first means
     * that with no saved file the fresh generator is left as it is and no exception is logged.
     * getRandomAlbum still compares the generator's limit with the current album count and resets
     * it on a mismatch.
     */
    @Override
    public void loadRandomAlbumList(Context TheContext) {
        boolean FileExists = false;

        // Search for file - if it exists, you have a partial list
        for (String File : TheContext.fileList()) {
            if (File.equals("randomalbums.dat")) {
                FileExists = true;
                break;
            }
        }

        if (FileExists) {
            FileInputStream FileStream = null;

            try {
                FileStream = TheContext.openFileInput("randomalbums.dat");

                m_PlayedRandomAlbums.readState(FileStream);
            } catch (FileNotFoundException ex) {
                GMLog.e(TAG, ex);
            } catch (IOException ex) {
                GMLog.e(TAG, ex);
            } finally {
                if (FileStream != null) {
                    try {
                        FileStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    /**
     * Builds the column list that follows SELECT. With AdjustFields, each name becomes a qualified
     * column aliased back to itself; for example, {"album", "track_no"} gives "DISTINCT
     * albums.album AS album, tracks.track_no AS track_no". Without it, the names are joined
     * exactly as given. An empty array leaves the text "ALL". When fields are given, DISTINCT
     * always comes first.
     */
    public String buildSelectClauseForJoins(String[ ] Fields, boolean AdjustFields) {
        String SelectSegment = "ALL";
        int NumField = Fields.length;
        String[ ] NewFields;

        if (Fields != null && NumField != 0) {
            if (AdjustFields) {
                NewFields = adjustFieldsForJoins(Fields);
            } else {
                NewFields = Fields;
            }

            SelectSegment = "DISTINCT " + NewFields[0];

            // The loop starts at 1 because the first field is already placed after DISTINCT, so
            // separators go only between fields.
            for (int i = 1; i < NumField; ++i) {
                SelectSegment =
                        SelectSegment +
                                ", " +
                                NewFields[i];
            }
        }

        return SelectSegment;
    }

    /**
     * Adds each join the requested fields need to a query that starts FROM tracks. Artist fields
     * add artist_tracks and artists, album fields add albums, and genre adds genres. Each join is
     * added at most once, always in the order artist, album, genre. Any other name adds no join,
     * so its column must come from a table already in the query. For example, {"artist", "genre"}
     * yields the artist join followed by the genre join.
     */
    public static String buildJoinSegmentForTrack(String[ ] Fields) {
        String JoinSegment = "";
        boolean JoinArtists = false;
        boolean JoinAlbums = false;
        boolean JoinGenres = false;

        for (String ThisField : Fields) {
            if (ThisField.equals("artist") ||
                    ThisField.equals("artist_id") ||
                    ThisField.equals("artist_rating")) {
                JoinArtists = true;
            } else if (ThisField.equals("album") ||
                    ThisField.equals("album_art") ||
                    ThisField.equals("album_rating") ||
                    ThisField.equals("album_year")) {
                JoinAlbums = true;
            } else if (ThisField.equals("genre")) {
                JoinGenres = true;
            }
        }

        if (JoinArtists) {
            JoinSegment = JoinSegment + getJoinSegment(JOIN_TRACK_WITH_ARTIST);
        }
        if (JoinAlbums) {
            JoinSegment = JoinSegment + getJoinSegment(JOIN_TRACK_WITH_ALBUM);
        }
        if (JoinGenres) {
            JoinSegment = JoinSegment + getJoinSegment(JOIN_TRACK_WITH_GENRE);
        }

        return JoinSegment;
    }

    /**
     * Maps a join code to an SQL fragment that begins with a space, so fragments can be appended
     * one after another to a FROM clause. A code with no case here logs a warning and returns an
     * empty string, which leaves the query without that join.
     */
    public static String getJoinSegment(int JoinSegment) {
        String Join = "";

        switch (JoinSegment) {
            // Tracks reach artists through the artist_tracks link table; a track credited to
            // several artists produces one row per artist.
            case JOIN_TRACK_WITH_ARTIST:
                Join =
                        " INNER JOIN artist_tracks" +
                                " ON " +
                                ARTIST_TRACK_TABLE_DOT_TRACK_ID +
                                " = " +
                                TRACK_TABLE_DOT_TRACK_ID +
                                " INNER JOIN artists" +
                                " ON " +
                                ARTIST_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_TRACK_TABLE_DOT_ARTIST_ID;
                break;
            case JOIN_TRACK_WITH_ALBUM:
                Join =
                        " INNER JOIN albums" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                TRACK_TABLE_DOT_ALBUM_ID;
                break;
            case JOIN_TRACK_WITH_GENRE:
                Join =
                        " INNER JOIN genres" +
                                " ON " +
                                GENRE_TABLE_DOT_GENRE_ID +
                                " = " +
                                TRACK_TABLE_DOT_GENRE_ID;
                break;
            // Links artists to artist_albums without going on to albums. The artist search uses it
            // to keep only artists that have an album link.
            case JOIN_ARTIST_WITH_ARTIST_ALBUM_TABLE:
                Join =
                        " INNER JOIN artist_albums" +
                                " ON " +
                                ARTIST_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_ALBUM_TABLE_DOT_ARTIST_ID;
                break;
            // Goes from artists through artist_albums to albums, giving one row per album of each
            // artist.
            case JOIN_ARTIST_WITH_ALBUM:
                Join =
                        " INNER JOIN artist_albums" +
                                " ON " +
                                ARTIST_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                " INNER JOIN albums" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                ARTIST_ALBUM_TABLE_DOT_ALBUM_ID;
                break;
            case JOIN_ARTIST_WITH_TRACK_ID:
                Join =
                        " INNER JOIN artist_tracks" +
                                " ON " +
                                ARTIST_TRACK_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_TABLE_DOT_ARTIST_ID;
                break;
            // Starts from artist_tracks rather than artists, for queries that already include that
            // table.
            case JOIN_ARTIST_TRACK_WITH_ALBUM:
                Join =
                        " INNER JOIN artist_albums" +
                                " ON " +
                                ARTIST_TRACK_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                " INNER JOIN albums" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                ARTIST_ALBUM_TABLE_DOT_ALBUM_ID;
                break;
            // Expects albumartist_albums in the FROM clause and turns its artist ids into artists
            // rows, so the artists columns then name the album artist.
            case JOIN_ALBUMARTIST_WITH_ARTIST:
                Join =
                        " INNER JOIN artists" +
                                " ON " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ARTIST_TABLE_DOT_ARTIST_ID;
                break;
            case JOIN_ALBUMARTIST_WITH_ALBUM:
                Join =
                        " INNER JOIN albums" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID;
                break;
            // Starts from artists and reaches albums through albumartist_albums, for queries that
            // begin FROM artists but want album-artist credits.
            case JOIN_ALBUMARTIST_NAME_WITH_ALBUM:
                Join =
                        " INNER JOIN albumartist_albums" +
                                " ON " +
                                ARTIST_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                " INNER JOIN albums" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID;
                break;
            // Links each track to every album-artist row of its album, so a track on an album with
            // two album artists appears twice until DISTINCT or GROUP BY folds the rows.
            case JOIN_TRACK_WITH_ALBUMARTIST:
                Join =
                        " INNER JOIN albumartist_albums" +
                                " ON " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                TRACK_TABLE_DOT_ALBUM_ID;
                break;
            // Joins tracks to an albums table already in the query, adding one row for each track
            // of each album.
            case JOIN_ALBUM_WITH_TRACK_ID:
                Join =
                        " INNER JOIN tracks" +
                                " ON " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                TRACK_TABLE_DOT_ALBUM_ID;
                break;
            // Links tracks to artist_albums by album id; the artist extra-data query uses it
            // together with the artist join.
            case JOIN_TRACK_WITH_ARTIST_ALBUM:
                Join =
                        " INNER JOIN artist_albums" +
                                " ON " +
                                ARTIST_ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                TRACK_TABLE_DOT_ALBUM_ID;
                break;
            // Joins artists a second time under the alias albumartist, so album-artist names can
            // appear beside track-artist names in one query.
            case JOIN_TRACK_WITH_ALBUMARTIST_ALIASED:
                Join =
                        " INNER JOIN albumartist_albums" +
                                " ON " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID +
                                " = " +
                                TRACK_TABLE_DOT_ALBUM_ID +
                                " INNER JOIN artists AS albumartist" +
                                " ON " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                " = " +
                                ALBUMARTIST_DOT_ARTIST_ID;
                break;
            default:
                GMLog.w(TAG, "Invalid join segment requested");
                break;
        }

        return Join;
    }

    /**
     * Maps each plain field name to its qualified column and appends " AS " plus the original
     * name, so result columns keep the names callers asked for; for example, "song_id" becomes
     * "tracks.song_id AS song_id". Both artist and albumartist map to artists.artist, so which
     * artist that is depends on the join the query uses. An unknown name throws a
     * RuntimeException, so every caller's field list must stay within these names.
     */
    public String[ ] adjustFieldsForJoins(String[ ] Fields) {
        String[ ] NewFields = null;
        int NumFields = Fields.length;

        NewFields = new String[NumFields];

        for (int i = 0; i < NumFields; ++i) {
            if (Fields[i].equals("artist") || Fields[i].equals("albumartist")) {
                NewFields[i] = ARTIST_TABLE_DOT_ARTIST;
            } else if (Fields[i].equals("album")) {
                NewFields[i] = ALBUM_TABLE_DOT_ALBUM;
            } else if (Fields[i].equals("track_name")) {
                NewFields[i] = TRACK_TABLE_DOT_TRACK_NAME;
            } else if (Fields[i].equals("genre")) {
                NewFields[i] = GENRE_TABLE_DOT_GENRE;
            } else if (Fields[i].equals("track_duration")) {
                NewFields[i] = TRACK_TABLE_DOT_TRACK_DURATION;
            } else if (Fields[i].equals("track_no")) {
                NewFields[i] = TRACK_TABLE_DOT_TRACK_NO;
            } else if (Fields[i].equals("album_year")) {
                NewFields[i] = ALBUM_TABLE_DOT_ALBUM_YEAR;
            } else if (Fields[i].equals("album_rating")) {
                NewFields[i] = "albums.album_rating";
            } else if (Fields[i].equals("album_art")) {
                NewFields[i] = ALBUM_TABLE_DOT_ALBUM_ART;
            } else if (Fields[i].equals("album_id")) {
                NewFields[i] = ALBUM_TABLE_DOT_ALBUM_ID;
            } else if (Fields[i].equals("track_uri")) {
                NewFields[i] = TRACK_TABLE_DOT_TRACK_URI;
            } else if (Fields[i].equals("song_id")) {
                NewFields[i] = TRACK_TABLE_DOT_TRACK_ID;
            } else if (Fields[i].equals("artist_id")) {
                NewFields[i] = ARTIST_TABLE_DOT_ARTIST_ID;
            } else if (Fields[i].equals("albumartist_id")) {
                // albumartist_id reads from albumartist_albums, so a query asking for it must have
                // that table joined, as getAlbumMetadata does when it sees this name.
                NewFields[i] = ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID;
            } else if (Fields[i].equals("song_rating")) {
                NewFields[i] = "tracks.song_rating";
            } else if (Fields[i].equals("track_last_played")) {
                NewFields[i] = "tracks.track_last_played";
            } else if (Fields[i].equals("playcount")) {
                NewFields[i] = "tracks.playcount";
            } else {
                throw new RuntimeException("Field " + Fields[i] + " not supported currently");
            }

            // The alias is added after the mapping, so result columns are read back under the
            // plain names, not the qualified ones.
            NewFields[i] = NewFields[i] +
                    " AS " +
                    Fields[i];
        }

        return NewFields;
    }

    /**
     * Returns the URI of one track of the album, whichever row the database returns first, or null
     * when the album has no tracks or the query fails.
     */
    @Override
    public String getAlbumPath(Context TheContext, long AlbumID) {
        String Result = null;
        Cursor TrackCursor = null;

        try {
            TrackCursor = getDB().rawQuery("SELECT track_uri FROM tracks WHERE album_id=? LIMIT 1",
                                           new String[ ]{
                                                   String.valueOf(AlbumID)
                                           }
            );

            if (TrackCursor.moveToFirst()) {
                Result = TrackCursor.getString(TrackCursor.getColumnIndex("track_uri"));
            }
        } catch (Exception ex) {
            GMLog.e(TAG, "getAlbumPath() exception", ex);
        } finally {
            if (TrackCursor != null) {
                TrackCursor.close();
            }
        }

        return Result;
    }

    @Override
    /**
     * Shotcut property to return the number of artists in the database.
     * Depending on the implementation of the IMusicSource, this could return 0.
     */
    public long getArtistCount() {
        long Result;

        // Counts distinct artist ids in artist_albums, so artists not linked to any album are not
        // counted.
        Result = getCountHelper("artist_albums", "artist_id");

        return Result;
    }

    @Override
    /**
     * Shotcut property to return the number of albums in the database.
     * Depending on the implementation of the IMusicSource, this could return 0.
     */
    public long getAlbumCount() {
        long Result;

        // getRandomAlbum uses this count as the range of row offsets it draws from.
        Result = getCountHelper("albums", "album_id");

        return Result;
    }

    @Override
    /**
     * Shotcut property to return the number of songs in the database.
     * Depending on the implementation of the IMusicSource, this could return 0.
     */
    public long getSongCount() {
        long Result;

        // getRandomTrack casts this count to int and uses it as the bound for its row offsets.
        Result = getCountHelper("tracks", "song_id");

        return Result;
    }

    @Override
    /**
     * Shotcut property to return the number of genres in the database.
     * Depending on the implementation of the IMusicSource, this could return 0.
     */
    public long getGenreCount() {
        long Result;

        // Counts the rows in genres with no join, so genres that no track uses are counted too.
        Result = getCountHelper("genres", "genre_id");

        return Result;
    }

    // Returns number of distinct albumartist entries
    @Override
    public long getAlbumArtistCount() {
        long Result;

        Result = getCountHelper("albumartist_albums", "artist_id");

        return Result;
    }

    /**
     * Builds SELECT COUNT(DISTINCT field) AS COUNT FROM table by string concatenation, so both
     * names must be fixed identifiers like the ones the callers pass. A failed query returns 0,
     * the same as an empty table.
     */
    private long getCountHelper(String Table, String Field) {
        long Result = 0;
        Cursor NewCursor = null;

        try {
            NewCursor = getDB().rawQuery("SELECT COUNT( DISTINCT " + Field + ") AS COUNT" +
                                                 " FROM " + Table, null
            );

            if (NewCursor.moveToFirst()) {
                Result = NewCursor.getLong(NewCursor.getColumnIndex("COUNT"));
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (NewCursor != null) {
                NewCursor.close();
            }
        }

        return Result;
    }

    @Override
    /**
     * Used to query directly data fields from an artist.  Useful when you have a custom cursor and
     * need a smaller cursor to fetch certain data.
     */
    public Cursor getArtistData(Context TheContext, long ArtistId, String[ ] Fields) {
        Cursor Result = null;

        // If mass uri fetch
        if (Fields.length != 1) {
            boolean QuerySongId = false;
            boolean QueryUri = false;

            // See what caller wants to query
            for (String ThisField : Fields) {
                if (ThisField.equals("song_id")) {
                    QuerySongId = true;
                } else if (ThisField.equals("track_uri")) {
                    QueryUri = true;
                }
            }

            // track_uri takes precedence: it needs tracks joined to artist_tracks and artists,
            // while song_id alone can be read from artist_tracks. In either case the WHERE clause
            // filters on artist_tracks.artist_id.
            String FromTable = "artists";
            String JoinSegment = "";

            if (QueryUri) {
                FromTable = "tracks";
                JoinSegment = getJoinSegment(JOIN_TRACK_WITH_ARTIST);
            } else if (QuerySongId) {
                FromTable = "artist_tracks";
            }

            String SelectSegment = buildSelectClauseForJoins(Fields, true);

            Result = getDB().rawQuery("SELECT " +
                                              SelectSegment +
                                              " FROM " +
                                              FromTable +
                                              " " +
                                              JoinSegment +
                                              " WHERE " +
                                              ARTIST_TRACK_TABLE_DOT_ARTIST_ID +
                                              "=?",
                                      new String[ ]{
                                              String.valueOf(ArtistId)
                                      }
            );
        } else if (Fields[0].equals("song_id")) {
            // The single-field song_id case returns each song id of the artist, with the artist id
            // repeated on every row. Any other single field gives null.
            Result = getDB().rawQuery("SELECT DISTINCT " +
                                              ARTIST_TRACK_TABLE_DOT_TRACK_ID + " AS song_id, " +
                                              ARTIST_TRACK_TABLE_DOT_ARTIST_ID + " AS artist_id" +
                                              " FROM artist_tracks" +
                                              " WHERE " + ARTIST_TRACK_TABLE_DOT_ARTIST_ID + "=?",
                                      new String[ ]{
                                              String.valueOf(ArtistId)
                                      }
            );
        }

        return Result;
    }

    @Override
    /**
     * Used to query directly data fields from an album artist.  Not supported by this source,
     * always returns null.
     */
    public Cursor getAlbumArtistData(Context TheContext, long AlbumArtistId, String[ ] Fields) {
        Cursor
                Result = null;

        return Result;
    }

    @Override
    /**
     * Used to query directly data fields from an album.  Useful when you have a custom cursor and
     * need a smaller cursor to fetch certain data.
     */
    public Cursor getAlbumData(Context TheContext, long AlbumId, String[ ] Fields) {
        Cursor Result = null;
        // Field names are used exactly as passed, with no qualification or join, so they must be
        // columns of tracks. The result has one row for each distinct combination of the requested
        // values across the album's tracks.
        String SelectSegment = buildSelectClauseForJoins(Fields, false);

        Result = getDB().rawQuery("SELECT " +
                                          SelectSegment +
                                          " FROM tracks" +
                                          " WHERE " +
                                          TRACK_TABLE_DOT_ALBUM_ID +
                                          "=?",
                                  new String[ ]{
                                          String.valueOf(AlbumId)
                                  }
        );

        return Result;
    }

    @Override
    /**
     * Used to query directly data fields from a genre.  Useful when you have a custom cursor and
     * need a smaller cursor to fetch certain data.  This one is a bit different because
     * it doesn't use the buildSelectClauseForJoins method.  Currently, only returns a
     * cursor with URIs as a result and nothing else.
     */
    public Cursor getGenreData(Context TheContext, long GenreId, String[ ] Fields) {
        Cursor Result = null;

        // Any other field list returns null, and no query is run.
        if (Fields.length == 1 && Fields[0].equals("track_uri")) {
            Result = getDB().rawQuery("SELECT track_uri FROM tracks WHERE genre_id=?",
                                      new String[ ]{
                                              String.valueOf(GenreId)
                                      }
            );
        }

        return Result;
    }

    @Override
    /**
     * Used to query directly data fields from a song.  Useful when you have a custom cursor and
     * need a smaller cursor to fetch certain data.  Joins the albums table if album art is requested.
     */
    public Cursor getSongData(Context TheContext, long SongId, String[ ] Fields) {
        Cursor
                Result = null;
        String JoinSegment = "";
        boolean NeedAlbumsTable = false;

        // Check if albums are needed, then add join segment so that it actually works
        for (String ThisField : Fields) {
            if (ThisField.equals("album_art")) {
                NeedAlbumsTable = true;
            }
        }

        String FromTable = "tracks";

        if (NeedAlbumsTable) {
            JoinSegment = getJoinSegment(JOIN_TRACK_WITH_ALBUM);
        }

        // Only album_art brings in the albums join here, so every other requested field must be a
        // column of tracks.
        String SelectSegment = buildSelectClauseForJoins(Fields, true);

        Result = getDB().rawQuery("SELECT " +
                                          SelectSegment +
                                          " FROM " +
                                          FromTable +
                                          " " +
                                          JoinSegment +
                                          " WHERE " +
                                          TRACK_TABLE_DOT_TRACK_ID +
                                          "=?",
                                  new String[ ]{
                                          String.valueOf(SongId)
                                  }
        );

        return Result;
    }

    @Override
    /**
     * Try and get the first row in a completely arbitrary query and get a long value
     */
    public long getGenericLong(Context TheContext, String Table, String Field, String
            IdOfField, long IdToFind) throws Exception {
        long Result;
        Cursor ResultCursor = null;

        try {
            // getGeneric returns a cursor already on its first row, or null when nothing matches.
            // The finally block closes it even after the early return, and a null cursor leads to
            // the exception thrown below.
            ResultCursor = getGeneric(TheContext, Table, Field, IdOfField, IdToFind);

            if (ResultCursor != null) {
                Result = ResultCursor.getLong(0);

                return Result;
            }
        } finally {
            if (ResultCursor != null) {
                ResultCursor.close();
            }
        }

        throw new Exception("Long value not found");
    }

    @Override
    /**
     * Try and get the first row in a completely arbitrary query and get a string value
     */
    public String getGenericString(Context TheContext, String Table, String Field, String
            IdOfField, long IdToFind) throws Exception {
        String Result;
        Cursor ResultCursor = null;

        try {
            // Uses the same pattern as getGenericLong but reads column 0 as a string.
            ResultCursor = getGeneric(TheContext, Table, Field, IdOfField, IdToFind);

            if (ResultCursor != null) {
                Result = ResultCursor.getString(0);

                return Result;
            }
        } finally {
            if (ResultCursor != null) {
                ResultCursor.close();
            }
        }

        throw new Exception("Long value not found");
    }

    @Override
    /**
     * Try and get the first row in a completely arbitrary query and get an int value
     */
    public int getGenericInt(Context TheContext, String Table, String Field, String
            IdOfField, long IdToFind) throws Exception {
        int Result;
        Cursor ResultCursor = null;

        try {
            // Uses the same pattern as getGenericLong but reads column 0 as an int.
            ResultCursor = getGeneric(TheContext, Table, Field, IdOfField, IdToFind);

            if (ResultCursor != null) {
                Result = ResultCursor.getInt(0);

                return Result;
            }
        } finally {
            if (ResultCursor != null) {
                ResultCursor.close();
            }
        }

        throw new Exception("Long value not found");
    }

    /**
     * Builds SELECT field FROM table WHERE idField=? LIMIT 1 from the caller's names and binds
     * only the id. When a row matches, the cursor is left on it for the caller to read and close;
     * when none does, the cursor is closed here and null is returned.
     */
    private Cursor getGeneric(Context TheContext, String Table, String Field, String IdOfField, long
            IdToFind) throws Exception {
        Cursor Result = null;

        Result = getDB().rawQuery("SELECT " +
                                          Field +
                                          " FROM " +
                                          Table +
                                          " WHERE " +
                                          IdOfField +
                                          "=? LIMIT 1",
                                  new String[ ]{
                                          String.valueOf(IdToFind)
                                  }
        );

        if (!Result.moveToFirst()) {
            Result.close();
            Result = null;
        }

        return Result;
    }

    @Override
    /**
     * Get all of the user's defined playlists sorted by name
     */
    public Cursor getPlaylistFileCursor(Context TheContext) {
        // playlist_file_id is aliased to _id, the column Android's CursorAdapter needs. The caller
        // closes the cursor.
        return getDB().rawQuery("SELECT " +
                                        "playlist_file_uri" +
                                        ", " +
                                        "playlist_file_display_name" +
                                        ", " +
                                        "playlist_file_id" +
                                        " AS _id" +
                                        " FROM playlist_file_table" +
                                        " ORDER BY " +
                                        "playlist_file_display_name", null
        );
    }

    @Override
    /**
     * Get all of the user's albums that are missing album art
     */
    public Cursor getMissingAlbumArtCursor(Context TheContext) {
        // Returns one row per album with no stored art. GROUP BY album_id keeps a single
        // album-artist name when an album has several. The id is returned as album_id, not _id.
        Cursor Result = null;

        Result = getDB().rawQuery("SELECT DISTINCT " +
                                          ALBUM_TABLE_DOT_ALBUM +
                                          " AS album, " +
                                          ALBUM_TABLE_DOT_ALBUM_ID +
                                          " AS album_id, " +
                                          ARTIST_TABLE_DOT_ARTIST +
                                          " AS artist" +
                                          " FROM albumartist_albums" +
                                          getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                                          getJoinSegment(JOIN_ALBUMARTIST_WITH_ALBUM) +
                                          " WHERE " +
                                          ALBUM_TABLE_DOT_ALBUM_ART +
                                          " IS NULL" +
                                          " GROUP BY album_id",
                                  null
        );

        return Result;
    }

    /**
     * Runs one of five search kinds chosen by TypeOfSearch: 0 for artists, 1 for albums, 3 for
     * tracks by artist, album or name, 5 for tracks by URI, and 6 for album artists. Each search
     * string adds another condition joined with AND, so a row must match every string. The strings
     * are bound unchanged, so any LIKE wildcards such as % must already be in them. Ordering is
     * appended only when OrderByValue is set.
     */
    @Override
    public Cursor textSearch(int TypeOfSearch, String[ ] SearchStrings, boolean OrderByValue, int
            LimitTo) {
        Cursor Result = null;
        String Query = null;
        String[ ] SelectionArgs = null;
        String OrderBy = null;
        String LocalSearchString = null;

        switch (TypeOfSearch) {
            // Track uri search
            case 5:
                LocalSearchString = "track_uri LIKE ?";

                Query = "SELECT DISTINCT track_name, " +
                        "track_no, " +
                        "track_duration, " +
                        "track_year, " +
                        TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                        " FROM tracks WHERE " +
                        LocalSearchString;

                // The first condition is already in the query, so the loop starts at 1. Two
                // strings give "track_uri LIKE ? AND track_uri LIKE ?", matching the two bound
                // strings one to one.
                for (int i = 1; i < SearchStrings.length; ++i) {
                    Query = Query +
                            " AND " +
                            LocalSearchString;
                }

                SelectionArgs = SearchStrings;
                OrderBy = " ORDER BY track_uri";
                break;
            // Artist, album and track name search
            case 3:
                // The artist and album joins make those names available to LIKE. A track matches a
                // search string when any one of the three fields contains it.
                LocalSearchString = "(artist LIKE ? OR album LIKE ? OR track_name LIKE ?)";

                Query = "SELECT DISTINCT " +
                        "track_name, " +
                        "track_no, " +
                        "track_duration, " +
                        "track_year, " +
                        TRACK_TABLE_DOT_TRACK_ID + " AS _id" +
                        " FROM tracks" +
                        getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                        getJoinSegment(JOIN_TRACK_WITH_ALBUM) +
                        " WHERE " +
                        LocalSearchString;

                for (int i = 1; i < SearchStrings.length; ++i) {
                    Query = Query +
                            " AND " +
                            LocalSearchString;
                }

                // Each string fills the three placeholders of its group, so {"a", "b"} binds as a,
                // a, a, b, b, b.
                SelectionArgs = new String[SearchStrings.length * 3];

                for (int i = 0; i < SearchStrings.length; ++i) {
                    SelectionArgs[i * 3] = SearchStrings[i];
                    SelectionArgs[i * 3 + 1] = SearchStrings[i];
                    SelectionArgs[i * 3 + 2] = SearchStrings[i];
                }

                OrderBy = " ORDER BY track_name";
                break;
            // Artist and album search
            case 1:
                // The album-artist half matches each string against the artist or the album name;
                // the plain-artist half matches only the artist name. UNION merges the two halves,
                // and the outer GROUP BY _id keeps one row per album.
                String ArtistQueryWhereString = "artist LIKE ?";
                String AlbumQueryWhereString = "(artist LIKE ? OR album LIKE ?)";

                // Build where clause for queries
                for (int i = 1; i < SearchStrings.length; ++i) {
                    ArtistQueryWhereString =
                            ArtistQueryWhereString +
                                    " AND artist LIKE ?";

                    AlbumQueryWhereString =
                            AlbumQueryWhereString +
                                    " AND (artist LIKE ? OR album LIKE ?)";
                }

                // Combine queries to do search
                Query =
                        "SELECT " +
                                "album" +
                                ", " +
                                "artist" +
                                ", " +
                                "_id, " +
                                "album_art" +
                                ", " +
                                "album_year" +
                                " FROM " +
                                "(SELECT " +
                                ALBUM_TABLE_DOT_ALBUM +
                                " AS album" +
                                ", " +
                                " CASE WHEN COUNT(DISTINCT " +
                                ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                ") > 1 THEN 'Various' " +
                                "ELSE " +
                                ARTIST_TABLE_DOT_ARTIST +
                                " END AS artist" +
                                ", " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " AS _id, " +
                                ALBUM_TABLE_DOT_ALBUM_ART +
                                " AS album_art" +
                                ", " +
                                ALBUM_TABLE_DOT_ALBUM_YEAR +
                                " AS album_year" +
                                " FROM albumartist_albums" +
                                getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                                getJoinSegment(JOIN_ALBUMARTIST_WITH_ALBUM) +
                                " WHERE " +
                                AlbumQueryWhereString +
                                " GROUP BY _id" +
                                " UNION SELECT " +
                                ALBUM_TABLE_DOT_ALBUM +
                                " AS album" +
                                ", " +
                                ARTIST_TABLE_DOT_ARTIST +
                                " AS artist" +
                                ", " +
                                ALBUM_TABLE_DOT_ALBUM_ID +
                                " AS _id, " +
                                ALBUM_TABLE_DOT_ALBUM_ART +
                                " AS album_art" +
                                ", " +
                                ALBUM_TABLE_DOT_ALBUM_YEAR +
                                " AS album_year" +
                                " FROM artists" +
                                getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                                " WHERE " +
                                ArtistQueryWhereString +
                                ") AS temp_tbl" +
                                " GROUP BY _id";

                // Build arguments for query
                SelectionArgs = new String[SearchStrings.length * 3];

                // The album-artist half's placeholders come first in the SQL, two per string,
                // followed by the artist half's, one per string. For example, {"a", "b"} binds as
                // a, a, b, b, a, b.
                for (int i = 0; i < SearchStrings.length; ++i) {
                    SelectionArgs[i * 2] = SearchStrings[i];
                    SelectionArgs[i * 2 + 1] = SearchStrings[i];
                }

                for (int i = 0; i < SearchStrings.length; ++i) {
                    SelectionArgs[SearchStrings.length * 2 + i] = SearchStrings[i];
                }

                OrderBy = " ORDER BY album";
                break;
            // Artist search
            case 0:
                // Returns artists with at least one artist_albums link. The id appears both as _id
                // and as artist_id, so selection handlers and album lookups treat the results as
                // plain artists.
                LocalSearchString = "artists.artist LIKE ?";

                Query = "SELECT DISTINCT " +
                        ARTIST_TABLE_DOT_ARTIST + " AS artist, " +
                        ARTIST_TABLE_DOT_ARTIST_ID + " AS _id, " +
                        ARTIST_TABLE_DOT_ARTIST_ID + " AS artist_id" +
                        " FROM artists" +
                        getJoinSegment(JOIN_ARTIST_WITH_ARTIST_ALBUM_TABLE) +
                        " WHERE " + LocalSearchString;

                for (int i = 1; i < SearchStrings.length; ++i) {
                    Query = Query +
                            " AND " +
                            LocalSearchString;
                }

                SelectionArgs = SearchStrings;
                OrderBy = " ORDER BY artist";
                break;
            // Album artist search
            case 6:
                // Returns album artists from albumartist_albums. Naming the id albumartist_id
                // makes the selection handlers treat these rows as album artists.
                LocalSearchString = "artists.artist LIKE ?";

                Query = "SELECT DISTINCT " +
                        ARTIST_TABLE_DOT_ARTIST + " AS artist, " +
                        ARTIST_TABLE_DOT_ARTIST_ID + " AS _id, " +
                        ARTIST_TABLE_DOT_ARTIST_ID + " AS albumartist_id" +
                        " FROM albumartist_albums" +
                        getJoinSegment(JOIN_ALBUMARTIST_WITH_ARTIST) +
                        " WHERE " + LocalSearchString;

                for (int i = 1; i < SearchStrings.length; ++i) {
                    Query = Query +
                            " AND " +
                            LocalSearchString;
                }

                SelectionArgs = SearchStrings;
                OrderBy = " ORDER BY artist";
                break;
            default:
                break;
        }

        if (OrderByValue) {
            Query = Query + OrderBy;
        }

        // Zero or a negative LimitTo adds no LIMIT clause.
        if (LimitTo > 0) {
            Query = Query + " LIMIT " + LimitTo;
        }

        Result = getDB().rawQuery(Query, SelectionArgs);

        return Result;
    }

    /**
     * The stored integer rating is halved, so a stored 7 reads as 3.5. A missing row or a query
     * error gives 0.
     */
    @Override
    public float getSongRating(long SongId) {
        float Result = 0.0f;
        Cursor TrackRow = null;

        try {
            TrackRow = getDB().query("tracks",
                                     new String[ ]{
                                             "song_rating"
                                     },
                                     "song_id=?",
                                     new String[ ]{
                                             String.valueOf(SongId)
                                     },
                                     null,
                                     null,
                                     null

            );

            if (TrackRow.moveToFirst()) {
                int Rating = TrackRow.getInt(TrackRow.getColumnIndex("song_rating"));

                Result = ((float) Rating) / 2.0f;
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (TrackRow != null) {
                TrackRow.close();
            }
        }

        return Result;
    }

    /**
     * Returns 0 both when the song has no row and when the query fails, so a 0 does not prove the
     * song exists.
     */
    @Override
    public int getPlaycount(long SongId) {
        int Result = 0;
        Cursor TrackRow = null;

        try {
            TrackRow = getDB().query("tracks",
                                     new String[ ]{
                                             "playcount"
                                     },
                                     "song_id=?",
                                     new String[ ]{
                                             String.valueOf(SongId)
                                     },
                                     null,
                                     null,
                                     null

            );

            if (TrackRow.moveToFirst()) {
                Result = TrackRow.getInt(TrackRow.getColumnIndex("playcount"));
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (TrackRow != null) {
                TrackRow.close();
            }
        }

        return Result;
    }

    /**
     * Selects the URI, rating and play count of every track that has been played or rated, keyed
     * by URI rather than id. A query error returns null; otherwise the caller closes the cursor.
     */
    @Override
    public Cursor getStatBackupCursor() {
        Cursor Result = null;

        try {
            Result = getDB().query("tracks",
                                   new String[ ]{
                                           "track_uri",
                                           "song_rating",
                                           "playcount"
                                   },
                                   "playcount > 0 OR song_rating IS NOT NULL",
                                   null,
                                   null,
                                   null,
                                   null
            );
        } catch (Exception ex) {
            GMLog.e(TAG, "getStatBackupCursor() exception", ex);

            if (Result != null) {
                Result.close();
            }

            Result = null;
        }

        return Result;
    }

    /**
     * Supplies per-row counts for the plain-artist list. The track join gives each of the artist's
     * tracks, and the artist_albums join multiplies them by the artist's album links. album_count
     * counts distinct album ids, while track_count counts joined rows that have an album id. The
     * id is bound twice, once for each placeholder.
     */
    private IExtraDataQueryBuilder m_ArtistExtraDataQueryBuilder = new IExtraDataQueryBuilder() {
        @Override
        public Cursor buildQuery(Context TheContext, long Id) {
            return getDB().rawQuery("SELECT DISTINCT " +
                                            ARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                            " AS _id, COUNT(DISTINCT " +
                                            ARTIST_ALBUM_TABLE_DOT_ALBUM_ID +
                                            ") AS album_count" +
                                            ", COUNT(" +
                                            TRACK_TABLE_DOT_ALBUM_ID +
                                            ") AS track_count" +
                                            " FROM tracks" +
                                            getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                                            getJoinSegment(JOIN_TRACK_WITH_ARTIST_ALBUM) +
                                            " WHERE " +
                                            ARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                            "=? AND " +
                                            ARTIST_TRACK_TABLE_DOT_ARTIST_ID +
                                            "=? GROUP BY _id",
                                    new String[ ]{
                                            String.valueOf(Id), String.valueOf(Id)
                                    }
            );
        }
    };

    /**
     * Supplies per-row counts for the album-artist list: the artist's distinct albums in
     * albumartist_albums, and the tracks on those albums counted as joined rows that have an album
     * id.
     */
    private IExtraDataQueryBuilder m_AlbumArtistExtraDataQueryBuilder =
            new IExtraDataQueryBuilder() {
                @Override
                public Cursor buildQuery(Context TheContext, long Id) {
                    return getDB().rawQuery("SELECT DISTINCT " +
                                                    ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                                    " AS _id, COUNT(DISTINCT " +
                                                    ALBUMARTIST_ALBUM_TABLE_DOT_ALBUM_ID +
                                                    ") AS album_count" +
                                                    ", COUNT(" +
                                                    TRACK_TABLE_DOT_ALBUM_ID +
                                                    ") AS track_count" +
                                                    " FROM tracks" +
                                                    getJoinSegment(JOIN_TRACK_WITH_ALBUMARTIST) +
                                                    " WHERE " +
                                                    ALBUMARTIST_ALBUM_TABLE_DOT_ARTIST_ID +
                                                    "=? GROUP BY _id",
                                            new String[ ]{
                                                    String.valueOf(Id)
                                            }
                    );
                }
            };

    /**
     * Returns the track count and summed track_duration for one album. Duration is the plain SUM
     * of the stored values, in whatever unit they are kept in.
     */
    private IExtraDataQueryBuilder m_AlbumExtraDataQueryBuilder = new IExtraDataQueryBuilder() {
        @Override
        public Cursor buildQuery(Context TheContext, long Id) {
            return getDB().rawQuery("SELECT COUNT(DISTINCT " +
                                            TRACK_TABLE_DOT_TRACK_ID +
                                            ") AS track_count" +
                                            ", SUM( " +
                                            TRACK_TABLE_DOT_TRACK_DURATION +
                                            ")" +
                                            " AS album_duration" +
                                            ", " +
                                            ALBUM_TABLE_DOT_ALBUM_ID +
                                            " AS _id FROM albums" +
                                            getJoinSegment(JOIN_ALBUM_WITH_TRACK_ID) +
                                            " WHERE " +
                                            ALBUM_TABLE_DOT_ALBUM_ID +
                                            "=? GROUP BY _id",
                                    new String[ ]{
                                            String.valueOf(Id)
                                    }
            );
        }
    };

    /**
     * Returns distinct artists, albums and tracks for one genre. Albums are reached through the
     * artists of the genre's tracks and artist_albums, so album_count counts those artists'
     * albums, not only the albums that hold a track of the genre.
     */
    private IExtraDataQueryBuilder m_GenreExtraDataQueryBuilder = new IExtraDataQueryBuilder() {
        @Override
        public Cursor buildQuery(Context TheContext, long Id) {
            return getDB().rawQuery("SELECT COUNT(DISTINCT " +
                                            ARTIST_TABLE_DOT_ARTIST_ID +
                                            ") AS artist_count" +
                                            ", " +
                                            TRACK_TABLE_DOT_GENRE_ID +
                                            " AS _id, COUNT(DISTINCT " +
                                            ALBUM_TABLE_DOT_ALBUM_ID +
                                            ") AS album_count" +
                                            ", COUNT(DISTINCT " +
                                            ARTIST_TRACK_TABLE_DOT_TRACK_ID +
                                            ") AS track_count" +
                                            " FROM tracks" +
                                            getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                                            getJoinSegment(JOIN_ARTIST_WITH_ALBUM) +
                                            " WHERE " +
                                            TRACK_TABLE_DOT_GENRE_ID +
                                            "=? GROUP BY _id",
                                    new String[ ]{
                                            String.valueOf(Id)
                                    }
            );
        }
    };

    /**
     * Returns the artist and album names for one track, one row per credited artist; the all-songs
     * layout looks them up by each row's _id.
     */
    private IExtraDataQueryBuilder m_TrackExtraDataQueryBuilder = new IExtraDataQueryBuilder() {
        @Override
        public Cursor buildQuery(Context TheContext, long Id) {
            return getDB().rawQuery("SELECT DISTINCT " +
                                            ARTIST_TABLE_DOT_ARTIST +
                                            " AS artist" +
                                            ", " +
                                            ALBUM_TABLE_DOT_ALBUM +
                                            " AS album" +
                                            ", " +
                                            TRACK_TABLE_DOT_TRACK_ID +
                                            " AS _id" +
                                            " FROM tracks" +
                                            getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                                            getJoinSegment(JOIN_TRACK_WITH_ALBUM) +
                                            " WHERE " +
                                            TRACK_TABLE_DOT_TRACK_ID +
                                            "=?",
                                    new String[ ]{
                                            String.valueOf(Id)
                                    }
            );
        }
    };

    /**
     * Returns the artist names for one track; the album-track layout and the stats-off song layout
     * use it.
     */
    private IExtraDataQueryBuilder m_AlbumsTrackExtraDataQueryBuilder =
            new IExtraDataQueryBuilder() {
                @Override
                public Cursor buildQuery(Context TheContext, long Id) {
                    return getDB().rawQuery("SELECT DISTINCT " +
                                                    ARTIST_TABLE_DOT_ARTIST +
                                                    " AS artist" +
                                                    ", " +
                                                    TRACK_TABLE_DOT_TRACK_ID +
                                                    " AS _id" +
                                                    " FROM tracks" +
                                                    getJoinSegment(JOIN_TRACK_WITH_ARTIST) +
                                                    " WHERE " +
                                                    TRACK_TABLE_DOT_TRACK_ID +
                                                    "=?",
                                            new String[ ]{
                                                    String.valueOf(Id)
                                            }
                    );
                }
            };
}
