/*
 * Room database class in which each of the fourteen DAO getters returns an object built on first
 * use from a synchronized lazy holder and reused after that, and every DAO is constructed around
 * this database. The invalidation tracker and clearAllTables name the same eighteen tables, so
 * change notifications and wipes cover one shared set. Creating and opening the schema is left to
 * GMDatabaseDelegate. The class declares no auto-migrations, no auto-migration specs and no type
 * converters.
 */
package prirelor.gmmp.data.database

import androidx.room.InvalidationTracker
import app.database.schema.GMDatabaseDelegate
import app.library.dao.AlbumDao
import app.library.dao.AlbumDaoImpl
import app.library.dao.AlbumMbidRepository
import app.library.dao.AlbumMbidStore as AlbumMbidRepositoryImpl
import app.library.dao.BelreTixDao
import app.library.dao.BelreTixDaoImpl
import app.library.dao.ArtistMbidDao2
import app.library.dao.ArtistMbidDao as ArtistMbidDao2Impl
import app.library.dao.FenteBexDao
import app.library.dao.FenteBexDaoImpl
import app.library.dao.BookmarkDao
import app.library.dao.BookmarkDaoImpl
import app.library.dao.GenreDao
import app.library.dao.GenreDaoImpl
import app.library.dao.LibraryDao
import app.library.dao.ArtistDao as LibraryDaoImpl
import app.library.dao.LibraryStore
import app.library.dao.AlbumLinkDaoImpl as LibraryStoreImpl
import app.library.dao.PlaylistFileDao
import app.library.dao.PlaylistFileDaoImpl
import app.library.dao.PlaylistTrackDao
import app.library.dao.ComposerDao as PlaylistTrackDaoImpl
import app.library.dao.QueueDao
import app.library.dao.QueueDaoImpl
import app.library.dao.TrackLinkDao
import app.library.dao.TrackLinkDao2 as TrackLinkDaoImpl
import app.library.dao.TrackRepository
import app.library.dao.TrackDao as TrackRepositoryImpl
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

public class GMDatabase_Impl : GMDatabase() {
    /**
     * SYNCHRONIZED mode means that if two threads ask for the DAO at the same moment, only one
     * instance is built and both threads get it. Every lazy field below follows this same pattern.
     */
    private val metadataDaoLazy: Lazy<LibraryStore> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { LibraryStoreImpl(this) })

    private val playlistDaoLazy: Lazy<BelreTixDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { BelreTixDaoImpl(this) })

    private val genreDaoLazy: Lazy<LibraryDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { LibraryDaoImpl(this) })

    private val artistDaoLazy: Lazy<ArtistMbidDao2> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { ArtistMbidDao2Impl(this) })

    private val albumDaoLazy: Lazy<FenteBexDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { FenteBexDaoImpl(this) })

    private val trackDaoLazy: Lazy<BookmarkDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { BookmarkDaoImpl(this) })

    private val statsDaoLazy: Lazy<PlaylistTrackDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { PlaylistTrackDaoImpl(this) })

    private val searchDaoLazy: Lazy<GenreDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { GenreDaoImpl(this) })

    private val queueDaoLazy: Lazy<PlaylistFileDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { PlaylistFileDaoImpl(this) })

    private val bookmarkDaoLazy: Lazy<QueueDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { QueueDaoImpl(this) })

    private val lyricsDaoLazy: Lazy<TrackRepository> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { TrackRepositoryImpl(this) })

    private val settingsDaoLazy: Lazy<TrackLinkDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { TrackLinkDaoImpl(this) })

    private val cacheDaoLazy: Lazy<AlbumDao> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { AlbumDaoImpl(this) })

    private val imageDaoLazy: Lazy<AlbumMbidRepository> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { AlbumMbidRepositoryImpl(this) })

    protected override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps stay empty, so no shadow tables or views are mapped onto base tables, and only
        // the table names passed below are watched.
        val shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
        val viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
        // Writes to these tables are what trigger observer notifications. The tables appear in the
        // same order as in the clearAllTables list below.
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "tracks",
            "albums",
            "artists",
            "genres",
            "artist_albums",
            "artist_tracks",
            "albumartist_albums",
            "genre_tracks",
            "bookmarks",
            "playlist_file_table",
            "queue_table",
            "composers",
            "composer_albums",
            "composer_tracks",
            "auto_dj_table",
            "album_mbids",
            "artist_mbids",
            "album_shuffle_table",
        )
    }

    /**
     * Empties every table; the foreign keys are checked once all are empty.
     */
    override fun clearAllTables() {
        // Passes the same eighteen table names, in the same order, as the tracker list above.
        super.performClear(true, "tracks", "albums", "artists", "genres", "artist_albums", "artist_tracks",
            "albumartist_albums", "genre_tracks", "bookmarks", "playlist_file_table", "queue_table", "composers",
            "composer_albums", "composer_tracks", "auto_dj_table", "album_mbids", "artist_mbids", "album_shuffle_table")
    }

    /**
     * A new delegate is built on each call and given this database; the schema work lives in the
     * delegate, not in this class.
     */
    public override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate = GMDatabaseDelegate(this)
        return _openDelegate
    }

    /**
     * Returns an empty list whatever specs are passed in, so this class supplies no automatic
     * migrations.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return mutableListOf()
    }

    /**
     * Each DAO interface maps to an empty list, which tells Room that none of them needs a type
     * converter. The fourteen keys match the fourteen lazy fields.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
        _typeConvertersMap.put(AlbumDao::class, emptyList())
        _typeConvertersMap.put(TrackRepository::class, emptyList())
        _typeConvertersMap.put(LibraryDao::class, emptyList())
        _typeConvertersMap.put(GenreDao::class, emptyList())
        _typeConvertersMap.put(QueueDao::class, emptyList())
        _typeConvertersMap.put(PlaylistFileDao::class, emptyList())
        _typeConvertersMap.put(LibraryStore::class, emptyList())
        _typeConvertersMap.put(TrackLinkDao::class, emptyList())
        _typeConvertersMap.put(BookmarkDao::class, emptyList())
        _typeConvertersMap.put(PlaylistTrackDao::class, emptyList())
        _typeConvertersMap.put(FenteBexDao::class, emptyList())
        _typeConvertersMap.put(AlbumMbidRepository::class, emptyList())
        _typeConvertersMap.put(ArtistMbidDao2::class, emptyList())
        _typeConvertersMap.put(BelreTixDao::class, emptyList())
        return _typeConvertersMap
    }

    /**
     * Stays empty, matching createAutoMigrations, which produces nothing.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Each getter reads its lazy holder, so the first call on any thread constructs the DAO and
     * every later call returns that same object.
     */
    public override fun getMetadataDao(): LibraryStore = metadataDaoLazy.value

    public override fun getPlaylistDao(): BelreTixDao = playlistDaoLazy.value

    public override fun getGenreDao(): LibraryDao = genreDaoLazy.value

    public override fun getArtistDao(): ArtistMbidDao2 = artistDaoLazy.value

    public override fun getAlbumDao(): FenteBexDao = albumDaoLazy.value

    public override fun getTrackDao(): BookmarkDao = trackDaoLazy.value

    public override fun getStatsDao(): PlaylistTrackDao = statsDaoLazy.value

    public override fun getSearchDao(): GenreDao = searchDaoLazy.value

    public override fun getQueueDao(): PlaylistFileDao = queueDaoLazy.value

    public override fun getBookmarkDao(): QueueDao = bookmarkDaoLazy.value

    public override fun getLyricsDao(): TrackRepository = lyricsDaoLazy.value

    public override fun getSettingsDao(): TrackLinkDao = settingsDaoLazy.value

    public override fun getCacheDao(): AlbumDao = cacheDaoLazy.value

    public override fun getImageDao(): AlbumMbidRepository = imageDaoLazy.value
}
