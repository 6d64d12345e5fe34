/*
 * Provides one shared Room database stored as "gmml.db" and hands out its DAOs. The database is
 * built lazily the first time Builder.getInstance is called, under a class lock, and cached in a
 * static field that later calls reuse. Room implements the abstract getters, and the final wrapper
 * methods return the same DAO objects under other names.
 */
package prirelor.gmmp.data.database;


import android.content.Context;

import app.library.dao.AlbumDao;
import app.library.dao.AlbumMbidRepository;
import app.library.dao.BelreTixDao;
import app.library.dao.ArtistMbidDao2;
import app.library.dao.FenteBexDao;
import app.library.dao.BookmarkDao;
import app.library.dao.GenreDao;
import app.library.dao.LibraryDao;
import app.library.dao.LibraryStore;
import app.library.dao.PlaylistFileDao;
import app.library.dao.PlaylistTrackDao;
import app.library.dao.QueueDao;
import app.library.dao.TrackLinkDao;
import app.library.dao.TrackRepository;

import app.database.schema.Migrations;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;

public abstract class GMDatabase extends RoomDatabase
{
    /**
     * Null until the first getInstance call and then set once. It is written only inside the
     * synchronized Builder.getInstance.
     */
    public static GMDatabase instance;

    public static final class Builder
    {
        /**
         * Synchronizing on the Builder class lets only one of several concurrent first calls build
         * the database. Later calls return the cached instance and ignore their context argument.
         */
        public static synchronized GMDatabase getInstance(Context context) {
            if (GMDatabase.instance == null)
            {
                RoomDatabase.Builder builder = Room.databaseBuilder(context, GMDatabase.class, "gmml.db");

                // Room can chain the two registered steps, so a store at version 0 is upgraded
                // through 9 to 22.
                builder.addMigrations(Migrations.MIGRATION_0_9);
                builder.addMigrations(Migrations.MIGRATION_9_22);

                // The builder is held as a raw type, so build() returns a plain object and has to
                // be cast.
                GMDatabase.instance = (GMDatabase) builder.build();
            }

            return GMDatabase.instance;
        }
    }

    /** The shared database, built on the first call (the same as Builder.getInstance). */
    public static GMDatabase getInstance(Context context) {
        return Builder.getInstance(context);
    }

    /** Lets the open delegate start change tracking on a newly opened connection. */
    public final void initInvalidationTracker(SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
    }

    /**
     * Room's generated subclass implements each abstract getter and returns that database's DAO of
     * the declared type.
     */
    public abstract GenreDao getSearchDao();

    public abstract FenteBexDao getAlbumDao();

    public abstract ArtistMbidDao2 getArtistDao();

    public abstract LibraryDao getGenreDao();

    public abstract TrackRepository getLyricsDao();

    public abstract PlaylistFileDao getQueueDao();

    public abstract QueueDao getBookmarkDao();

    public abstract BookmarkDao getTrackDao();

    public abstract LibraryStore getMetadataDao();

    public abstract BelreTixDao getPlaylistDao();

    public abstract PlaylistTrackDao getStatsDao();

    public abstract TrackLinkDao getSettingsDao();

    public abstract AlbumDao getCacheDao();

    public abstract AlbumMbidRepository getImageDao();

    // The DAOs under the names the library screens call them by.
    public final TrackRepository trackDao() {
        // trackDao and trackRepository both return the same getLyricsDao result.
        return getLyricsDao();
    }

    public final TrackRepository trackRepository() {
        return getLyricsDao();
    }

    /** The years of the library, for the year list (a grouped query on the tracks table). */
    public final app.library.dao.YearDao yearDao() {
        // Unlike the other accessors, this one creates a new YearDao on each call and does not
        // cache it.
        return new app.library.dao.YearDao(this);
    }

    public final AlbumDao albumDao() {
        return getCacheDao();
    }

    public final AlbumDao cacheDao() {
        return getCacheDao();
    }

    public final LibraryDao artistDao() {
        return getGenreDao();
    }

    public final GenreDao genreDao() {
        return getSearchDao();
    }

    public final PlaylistTrackDao composerDao() {
        return getStatsDao();
    }

    public final QueueDao queueDao() {
        return getBookmarkDao();
    }

    public final BookmarkDao bookmarkDao() {
        return getTrackDao();
    }

    public final PlaylistFileDao playlistDao() {
        return getQueueDao();
    }

    public final PlaylistFileDao playlistFileDao() {
        return getQueueDao();
    }
}
