/*
 * Gathers Bundle round-trip helpers for media items and filters, fixed sort-rule and
 * display-profile presets, LIKE-pattern builders for library search, file and URI helpers, a
 * hand-built WorkManager, a type-to-loader dispatcher and coroutine start and resume routines
 * built on kotlinx.coroutines internals. The write and read helpers agree only through string keys
 * such as "_id", "artist" and "filter_type", so a key renamed on one side must be renamed on the
 * other. The coroutine helpers take the block as an untyped Function2 and cast it to a suspend
 * lambda on the receiver they create. No state is shared between calls; each function builds its
 * objects fresh.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)

package app.util5

import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.updateUndispatchedCompletion
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.work.impl.WorkDatabase
import app.browse.AlbumLoader
import app.browse.TrackLoader
import app.composers.ComposerLoader
import app.media.extensions.FileExtensions
import app.albums2.MergeableQuery
import app.filter.NoFilter
import app.filter.PlaylistFileFilter
import app.filter.SubFilter
import app.genres.GenreLoader
import app.widgets.ListItem as MediaNode
import app.loader.AlbumArtistLoader
import app.loader.ArtistLoader
import app.loader.EmptyLoader
import app.loader.FileLoader
import app.loader.FolderLoader
import app.loader.PlaylistLoader
import app.loader.YearLoader
import app.mapping.QueryKeys
import app.media.Podcast as AlbumArtist
import app.media.Artist
import app.media.Episode
import app.media.Release
import app.media.controls.MediaButtonPreference
import app.display.DisplayProfile
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.PlaylistFileColumn
import app.query.TrackColumn
import app.request.LibraryQuery
import prirelor.gmmp.R
import query.QueryWhereGroup as RuleGroup
import app.coroutine.MediaUtils
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import app.smartplaylist.ConfigElement
import androidx.work.Configuration
import androidx.work.WorkManager
import app.request.SortOrder
import app.search.CombinedLoader
import app.smartplaylist.ConfigElementAdapter
import app.smartplaylist.SmartPlaylist
import app.source.KeyedSource
import app.support.ErrorLogger
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.LockSupport
import androidx.work.impl.CleanupCallback
import androidx.work.impl.Migration_1_2
import androidx.work.impl.Migration_3_4
import androidx.work.impl.Migration_4_5
import androidx.work.impl.Migration_6_7
import androidx.work.impl.Migration_7_8
import androidx.work.impl.Migration_8_9
import androidx.work.impl.Migration_11_12
import androidx.work.impl.Migration_12_13
import androidx.work.impl.Migration_15_16
import androidx.work.impl.Migration_16_17
import androidx.work.impl.Processor
import androidx.work.impl.RescheduleMigration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkMigration9To10
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.functions.Function2
import androidx.room.Room
import androidx.room.RoomDatabase
import app.filter.MediaFilter
import kotlin.Unit

/**
 * Stores the episode under "_id", "artist" and "artist_art", the same keys readEpisode reads back,
 * with the description going under "artist_art".
 */
fun Bundle.writeArtist(episode: Episode) {
    putLong("_id", episode.id)
    putString("artist", episode.name)
    putString("artist_art", episode.description)
}

/**
 * Writes only the id and name, under "_id" and "genre"; no function here reads the "genre" key
 * back.
 */
fun Bundle.writeGenre(artist: Artist) {
    putLong("_id", artist.id)
    putString("genre", artist.name)
}

/**
 * Stores the filter's class name under the given key, plus the extra keys its kind needs. A
 * NoFilter writes nothing at all, so readFilter later finds the key missing and yields a NoFilter
 * again.
 */
fun Bundle.writeFilter(filter: MediaFilter, suffix: String) {
    if (filter is NoFilter) {
        return
    }
    // A MergeableQuery overwrites this value below with MergeableQuery's own class name, which is
    // the exact string readFilter compares against, so subclasses still read back.
    putString(suffix, filter::class.java.name)
    if (filter is PlaylistFileFilter) {
        putString("playlist_file_uri", filter.uri)
        // The sub-filter is written recursively under the fixed key "subfilter_type", the same key
        // readFilter looks up for the nested filter.
        filter.subFilter?.let { writeFilter(it, "subfilter_type") }
    }

    if (filter is MergeableQuery) {
        putString(suffix, MergeableQuery::class.java.name)
        // The ConfigElementAdapter is registered so ConfigElement values in the tree under
        // filter.root serialize through it; readFilter builds an identical Gson to decode the
        // text.
        val gson = GsonBuilder().apply {
            registerTypeAdapter(ConfigElement::class.java, ConfigElementAdapter())
        }.create()
        val json = gson.toJson(filter.root)
        putString("smart_playlist", json)
    }
}

/**
 * Top-level filters always live under "filter_type", so readFilter must be called with that key to
 * find them.
 */
fun Bundle.writeFilterType(filter: MediaFilter) {
    writeFilter(filter, "filter_type")
}

/**
 * Every path returns a non-null filter: an absent key and an unrecognised class name both give a
 * new NoFilter.
 */
fun Bundle.readFilter(key: String): MediaFilter {
    if (!containsKey(key)) {
        return NoFilter()
    }
    val type = getString(key)
    if (type == PlaylistFileFilter::class.java.name) {
        // The nested filter goes through the same function; the safe cast turns any result that is
        // not a SubFilter into null, and a missing URI becomes "".
        val subFilter = readFilter("subfilter_type") as? SubFilter
        return PlaylistFileFilter(getString("playlist_file_uri", ""), subFilter)
    }
    if (type == MergeableQuery::class.java.name) {
        val gson = GsonBuilder().apply {
            registerTypeAdapter(ConfigElement::class.java, ConfigElementAdapter())
        }.create()
        // The "smart_playlist" JSON is decoded with the same adapter setup as the writer and
        // wrapped in a new MergeableQuery.
        val smartPlaylist: SmartPlaylist =
            gson.fromJson(getString("smart_playlist"), SmartPlaylist::class.java)
        return MergeableQuery(smartPlaylist)
    }
    return NoFilter()
}

/**
 * Keys mirror readRelease; the release date travels as epoch milliseconds through Date.time and is
 * rebuilt with Date(long).
 */
fun Bundle.writeRelease(release: Release) {
    putLong("_id", release.id)
    putString("album_art", release.coverUrl)
    putString("artist", release.artistName)
    putString("albumartist", release.subtitle)
    putString("album", release.name)
    putInt("album_year", release.year)
    putLong("album_date_added", release.releaseDate.time)
}

/**
 * The author is stored under "artist_art" and the name under "albumartist", keys that writeRelease
 * and writeArtist also use, so one Bundle should carry only one entity.
 */
fun Bundle.writeAlbumArtist(albumArtist: AlbumArtist) {
    putLong("_id", albumArtist.id)
    putString("albumartist", albumArtist.name)
    putString("artist_art", albumArtist.author)
}

/**
 * Fixed six-entry preset, rebuilt as a new list on each call and used as the artist rules of the
 * song profile; the integers are passed to MediaButtonPreference unchanged.
 */
fun getArtistSortRules(): List<MediaButtonPreference> = listOf(
    MediaButtonPreference(0, 6, -1, 0),
    MediaButtonPreference(1, 17, -1, 0),
    MediaButtonPreference(1, 1, 47, 0),
    MediaButtonPreference(1, 0, 46, 0),
    MediaButtonPreference(1, 41, -1, 0),
    MediaButtonPreference(0, 5, 18, 0)
)

/**
 * Ten-entry song preset; its first four entries equal the whole getAlbumSortRules list, and it
 * includes MediaButtonPreference.DEFAULT in seventh place.
 */
fun getSongSortRules(): List<MediaButtonPreference> = listOf(
    MediaButtonPreference(0, 6, -1, 0),
    MediaButtonPreference(1, 1, 47, 0),
    MediaButtonPreference(1, 0, 46, 0),
    MediaButtonPreference(0, 5, 18, 0),
    MediaButtonPreference(3, 54, -1, 0),
    MediaButtonPreference(3, 23, -1, 0),
    MediaButtonPreference.DEFAULT,
    MediaButtonPreference(3, -1, -1, 4),
    MediaButtonPreference(3, 36, -1, 0),
    MediaButtonPreference(3, 41, -1, 0)
)

// Returns 2 for cue sheets and playlist extensions, 1 and 0 for the other known
// extension groups, 5 for directories and 4 for anything else.
fun detectPlaylistType(file: File): Int {
    // Any path containing "/CUE|" counts as type 2 before its extension is looked at. Extension
    // sets are checked cue first, then playlist (type 1), then audio, so a cue extension wins over
    // the others.
    if (!file.absolutePath.contains("/CUE|")) {
        // Lowercased with the default locale so an upper-case extension matches the sets; a name
        // without a dot gives "" and falls through to the directory check and then 4.
        val ext = file.extension.lowercase(Locale.getDefault())
        if (ext !in FileExtensions.cueExtensions) {
            if (ext in FileExtensions.playlistExtensions) {
                return 1
            }
            if (ext in FileExtensions.audioExtensions) {
                return 0
            }
            // Directories are tested only after all extension sets, so a directory whose name ends
            // in a known extension is classified by that extension instead of 5.
            if (file.isDirectory) {
                return 5
            }
            return 4
        }
    }
    return 2
}

/**
 * Four-entry album preset, also the opening of the song preset.
 */
fun getAlbumSortRules(): List<MediaButtonPreference> = listOf(
    MediaButtonPreference(0, 6, -1, 0),
    MediaButtonPreference(1, 1, 47, 0),
    MediaButtonPreference(1, 0, 46, 0),
    MediaButtonPreference(0, 5, 18, 0)
)

/**
 * Pairs two header layouts with the song and artist presets. The second layout puts each of the
 * three placeholders on its own line with <blank> spacer lines between them.
 */
fun createSongFormatConfig(): DisplayProfile {
    val header = kotlin.collections.listOf(
        MediaNode(0).apply {
            addLine("<align=center><typeface=sans-serif><size=24>%tr%")
            addLine("<align=center><typeface=sans-serif><size=20>%ar% - %al%")
        },
        MediaNode(0).apply {
            addLine("<align=center><typeface=sans-serif><size=24>%tr%")
            addLine("<size=20><blank>")
            addLine("<align=center><typeface=sans-serif><size=20>%ar%")
            addLine("<size=20><blank>")
            addLine("<align=center><typeface=sans-serif><size=20>%al%")
        }
    )
    val sortRules = getSongSortRules()
    val artistRules = getArtistSortRules()
    // The trailing positional arguments match createAlbumFormatConfig except the sixth, which is 2
    // here and 0 there.
    val view = DisplayProfile(
        header,
        sortRules,
        artistRules,
        true,
        1,
        2,
        false
    )
    return view
}

/**
 * Same shape as the song profile with smaller sizes (20 and 16 instead of 24 and 20). Its artist
 * rules are built inline and equal getArtistSortRules except that the second and fifth entries end
 * in 8 instead of 0.
 */
fun createAlbumFormatConfig(): DisplayProfile {
    val header = kotlin.collections.listOf(
        MediaNode(0).apply {
            addLine("<align=center><typeface=sans-serif><size=20>%tr%")
            addLine("<align=center><typeface=sans-serif><size=16>%ar%")
        },
        MediaNode(0).apply {
            addLine("<align=center><typeface=sans-serif><size=20>%tr%")
            addLine("<align=center><typeface=sans-serif><size=16>%ar%")
            addLine("<align=center><typeface=sans-serif><size=16>%al%")
        }
    )

    val sortRules = getAlbumSortRules()
    val artistRules = listOf(
        MediaButtonPreference(0, 6, -1, 0),
        MediaButtonPreference(1, 17, -1, 8),
        MediaButtonPreference(1, 1, 47, 0),
        MediaButtonPreference(1, 0, 46, 0),
        MediaButtonPreference(1, 41, -1, 8),
        MediaButtonPreference(0, 5, 18, 0)
    )
    val view = DisplayProfile(
        header,
        sortRules,
        artistRules,
        true,
        1,
        0,
        false
    )
    return view
}

/**
 * Reverse of writeArtist: a missing "_id" gives -1, a missing name gives "" and a missing
 * "artist_art" leaves the description null.
 */
fun readEpisode(bundle: Bundle): Episode {
    val id = bundle.getLong("_id", -1L)
    val artist = Episode(id)
    artist.name = bundle.getString("artist", "")
    artist.description = bundle.getString("artist_art", null)
    return artist
}

/**
 * Reverse of writeRelease. With keys absent the id is -1, the name "", the year 0 from getInt's
 * default and the date Date(0); the other strings stay null.
 */
fun readRelease(bundle: Bundle): Release {
    val id = bundle.getLong("_id", -1L)
    val album = Release(id)
    album.coverUrl = bundle.getString("album_art")
    album.artistName = bundle.getString("artist")
    album.subtitle = bundle.getString("albumartist")
    album.name = bundle.getString("album", "")
    album.year = bundle.getInt("album_year")
    album.releaseDate = Date(bundle.getLong("album_date_added"))
    return album
}

/**
 * Maps sortField to the columns to match. With several columns, each user value becomes an OR
 * group of LIKE conditions, one per column; for example, field 8 with ["a", "b"] yields two groups
 * of three conditions each. With one column only the first user value is used, and an empty value
 * list then throws NoSuchElementException. Unknown fields return an empty list.
 */
public inline fun buildSmartPlaylistRules(
    sortField: Int,
    userValues: List<String>
): List<Any?> {
    val rules: List<NamedField> = when (sortField) {
        0 -> listOf(ArtistSearchColumn.ARTIST)
        // Fields 4 and 6 both match on TrackColumn.URI, and field 1 uses the aliased album-artist
        // field that field 2 also adds after AlbumColumn.ALBUM.
        4, 6 -> listOf(TrackColumn.URI)
        5 -> listOf(GenreColumn.GENRE)
        7 -> listOf(PlaylistFileColumn.URI)
        9 -> listOf(ComposerColumn.COMPOSER)
        10 -> listOf(TrackColumn.YEAR)
        1 -> listOf(AlbumArtistAliases.getAliasedAlbumArtistField())
        2 -> listOf(AlbumColumn.ALBUM, AlbumArtistAliases.getAliasedAlbumArtistField())
        8 -> listOf(TrackColumn.NAME, AlbumColumn.ALBUM, ArtistSearchColumn.ARTIST)
        3 -> listOf(TrackColumn.NAME)
        else -> emptyList()
    }
    if (rules.size > 1) {
        return userValues.map { value ->
            RuleGroup(rules.map { MediaUtils.like(it, value) }, "OR")
        }
    } else {
        val field = rules.firstOrNull()
            ?: return emptyList()
        val rule = MediaUtils.like(field, userValues.first())
        return listOf(rule)
    }
}

// Splits the input on whitespace and drops blank parts.
fun splitWords(input: String): ArrayList<String> =
    Regex("\\s+").split(input).filterTo(ArrayList()) { !it.isBlank() }

/**
 * Modes 2 and 8 give one %word% pattern per non-blank word; mode 6 gives one pattern wrapped in
 * "%/%"; every other mode gives a single pattern. For "foo  bar": mode 0 gives ["%foo%bar%"], mode
 * 8 gives ["%foo%", "%bar%"] and mode 6 gives ["%/%foo%bar%/%"]. Blank input in modes 2 and 8
 * returns an empty list.
 */
public fun buildSearchTerms(mode: Int, input: String): List<String> {
    val regex = Regex("\\s+")
    if (mode != 2) {
        if (mode == 6) {
            // Whitespace runs become %, so leading or trailing spaces add extra wildcards, as in "
            // foo" turning into "%%foo%".
            return listOf("%/%${input.replace(regex, "%")}%/%")
        }
        if (mode != 8) {
            return listOf("%${input.replace(regex, "%")}%")
        }
    }
    val words = regex.split(input).filter { !it.isBlank() }
    return words.map { "%$it%" }
}

/**
 * Compares byteCount bytes starting at each offset and stops at the first difference; a zero or
 * negative count returns true. Indices are not checked here, so out-of-range access throws from
 * the array read.
 */
fun bytesEqual(offset: Int, otherOffset: Int, byteCount: Int, bytes: ByteArray, other: ByteArray): Boolean {
    for (i in 0 until byteCount) {
        if (bytes[i + offset] != other[i + otherOffset]) {
            return false
        }
    }
    return true
}

fun checkBounds(size: Long, offset: Long, byteCount: Long) {
    // ORing the two values gives a negative result if either one is negative, since the sign bits
    // combine. The offset > size test comes before the subtraction, so size - offset is never
    // negative there. For example, size 10, offset 8 and count 3 throws because 2 < 3, while
    // offset 10 and count 0 passes.
    if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * The authority is the package name plus ".provider"; FileProvider.getUriForFile throws
 * IllegalArgumentException for a file outside the provider's configured paths.
 */
public fun getFileUri(context: Context, file: File): Uri {
    val authority = "${context.getPackageName()}.provider"
    return FileProvider.getUriForFile(context, authority, file)
}

/**
 * When the parent is null, the second getParentFile() is also null, so nothing happens. The mkdirs
 * result is ignored, so a failed creation goes unreported.
 */
public fun ensureParentDirectory(file: File) {
    val parent = file.getParentFile()
    if (parent == null || !parent.exists()) {
        file.getParentFile()?.mkdirs()
    }
}

// Ensure the target directory exists.
public fun ensureDirectory(file: File) {
    // If a regular file already sits at the path, nothing is created and no error is raised.
    if (!file.exists()) {
        file.mkdirs()
    }
}

/**
 * Uses the default FirebaseApp; FirebaseApp.getInstance() throws IllegalStateException when it has
 * not been initialized.
 */
fun getRemoteConfig(): FirebaseRemoteConfig {
    val app = FirebaseApp.getInstance()
    app.getName()
    return FirebaseRemoteConfig.getInstance(app)
}

/**
 * Builds WorkManagerImpl by hand in dependency order: the task executor, then the Room
 * WorkDatabase, then the trackers and the processor, then the schedulers that need all of them,
 * and finally the manager that receives every piece.
 */
fun buildWorkManager(context: Context, configuration: Configuration): WorkManagerImpl {
    val taskExecutor = WorkManagerTaskExecutor(configuration.taskExecutor)
    val applicationContext = context.applicationContext
    val serialExecutor = taskExecutor.serialTaskExecutor
    // A resource boolean chooses between an in-memory database that allows main-thread queries and
    // the file "androidx.work.workdb" opened through NoBackupOpenHelperFactory.
    val useInMemoryDatabase = context.resources.getBoolean(R.bool.use_in_memory_database)
    val clock = configuration.clock
    val builder: RoomDatabase.Builder<WorkDatabase>
    if (useInMemoryDatabase) {
        builder = Room.inMemoryDatabaseBuilder(applicationContext, WorkDatabase::class.java)
        builder.allowMainThreadQueries()
    } else {
        builder = Room.databaseBuilder(applicationContext, WorkDatabase::class.java, "androidx.work.workdb")
        builder.openHelperFactory(NoBackupOpenHelperFactory(applicationContext))
    }
    // Room's queries run on the serial executor, so database work from this manager is executed
    // one task at a time.
    builder.setQueryExecutor(serialExecutor)
    val callback = CleanupCallback(clock)
    builder.addCallback(callback)
    // Migrations are registered step by step between schema versions. For a version step with no
    // registered migration, fallbackToDestructiveMigration lets Room drop and recreate the tables
    // instead of throwing.
    builder.addMigrations(Migration_1_2)
    builder.addMigrations(RescheduleMigration(applicationContext, 2, 3))
    builder.addMigrations(Migration_3_4)
    builder.addMigrations(Migration_4_5)
    builder.addMigrations(RescheduleMigration(applicationContext, 5, 6))
    builder.addMigrations(Migration_6_7)
    builder.addMigrations(Migration_7_8)
    builder.addMigrations(Migration_8_9)
    builder.addMigrations(WorkMigration9To10(applicationContext))
    builder.addMigrations(RescheduleMigration(applicationContext, 10, 11))
    builder.addMigrations(Migration_11_12)
    builder.addMigrations(Migration_12_13)
    builder.addMigrations(Migration_15_16)
    builder.addMigrations(Migration_16_17)
    builder.addMigrations(RescheduleMigration(applicationContext, 21, 22))
    builder.fallbackToDestructiveMigration()
    builder.fallbackToDestructiveMigration()
    val database = builder.build()
    val trackers = Trackers(context.applicationContext, taskExecutor)
    val processor = Processor(context.applicationContext, configuration, taskExecutor, database)
    val schedulers = DefaultSchedulers.invoke(context, configuration, taskExecutor, database, trackers, processor)
    return WorkManagerImpl(context.applicationContext, configuration, taskExecutor, database, schedulers, processor, trackers)
}

/**
 * Every type pairs the key from QueryKeys.forQuery(query) with a loader bound to the database; any
 * unknown type gets EmptyLoader.INSTANCE. The pair splits into starCount (String) and dateSort
 * (Boolean). Type 4 passes both the flag and the whole pair to FolderLoader, while type 6 passes
 * the two parts separately.
 */
fun createQueryFlow(database: GMDatabase, type: Int, query: LibraryQuery, pair: Pair<String, Boolean>): KeyedSource<*, *> {
    val (starCount, dateSort) = pair
    return when (type) {
        0 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = ArtistLoader(database, 0)
            KeyedSource(playlistDao, flow)
        }
        1 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = AlbumArtistLoader(database)
            KeyedSource(playlistDao, flow)
        }
        2 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = AlbumLoader(database)
            KeyedSource(playlistDao, flow)
        }
        3 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = TrackLoader(database, 1)
            KeyedSource(playlistDao, flow)
        }
        4 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = FolderLoader(database, dateSort, pair)
            KeyedSource(playlistDao, flow)
        }
        5 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = GenreLoader(database)
            KeyedSource(playlistDao, flow)
        }
        6 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = FileLoader(database, dateSort, starCount)
            KeyedSource(playlistDao, flow)
        }
        7 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = PlaylistLoader(database, 0)
            KeyedSource(playlistDao, flow)
        }
        8 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = CombinedLoader(database, 4)
            KeyedSource(playlistDao, flow)
        }
        9 -> {
            val playlistDao = QueryKeys.forQuery(query)
            val flow = ComposerLoader(database, 1)
            KeyedSource(playlistDao, flow)
        }
        10 -> {
            // Type 10 copies the query's fields and source into a new LibraryQuery sorted by
            // TrackColumn.YEAR for YearLoader, while the key is still derived from the original
            // query.
            val songPrefixTitles = listOf(TrackColumn.YEAR)
            val sortRule = SortOrder(songPrefixTitles)
            val queryConfig = LibraryQuery(query.fields, query.source, sortOrder = sortRule)
            val playlistDao = QueryKeys.forQuery(query)
            val flow = YearLoader(database, queryConfig)
            KeyedSource(playlistDao, flow)
        }
        else -> {
            val playlistDao = QueryKeys.forQuery(query)
            KeyedSource(
                playlistDao,
                EmptyLoader.INSTANCE
            )
        }
    }
}

// Resumes the delegate with the task's result; when undispatched, the delegate's
// thread context is installed around the resume.
internal fun resumeWithState(task: CancellableContinuationImpl<*>, delegate: Continuation<Any?>, undispatched: Boolean) {
    // An exceptional result takes precedence; otherwise the successful value is extracted from the
    // same state snapshot, so both reads see one state.
    val state = task.state
    val exception = task.getExceptionalResult(state)
    val result: Result<Any?> = if (exception != null) {
        Result.failure(exception)
    } else {
        Result.success(task.getSuccessfulResult<Any?>(state))
    }
    if (undispatched) {
        // In undispatched mode the delegate must be a DispatchedContinuation, or this cast throws
        // ClassCastException.
        val dispatched = delegate as DispatchedContinuation<Any?>
        val continuation = dispatched.continuation
        val context = continuation.context
        // The previous thread-local values are captured for restoring later. NO_THREAD_ELEMENTS
        // means the context has no thread elements, so no undispatched completion has to be
        // tracked.
        val oldValue = updateThreadContext(context, dispatched.countOrElement)
        val completion: UndispatchedCoroutine<*>? = if (oldValue !== NO_THREAD_ELEMENTS) {
            continuation.updateUndispatchedCompletion(context, oldValue)
        } else {
            null
        }
        try {
            continuation.resumeWith(result)
        } finally {
            // The previous thread context is restored only when there is no completion or when
            // clearThreadContext() reports true.
            if (completion == null || completion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
        return
    }
    delegate.resumeWith(result)
}

// Runs the block on an event loop bound to the current thread and parks the
// thread until the coroutine completes.
fun blockingRun(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? {
    val thread = Thread.currentThread()
    val key = ContinuationInterceptor.Key
    val interceptor = context.get(key)
    val empty = EmptyCoroutineContext
    val eventLoop: EventLoop?
    var newContext: CoroutineContext
    // Without an interceptor, the thread's event loop is added to the context and becomes the
    // dispatcher. With one, any existing loop on the thread is only used to process events, and
    // the caller's dispatcher runs the block.
    if (interceptor == null) {
        val loop = ThreadLocalEventLoop.eventLoop
        eventLoop = loop
        newContext = GlobalScope.newCoroutineContext(empty.plus(context.plus(loop)))
        val defaultDispatcher = Dispatchers.Default
        // In this branch the loop is itself the interceptor, so the Dispatchers.Default fallback
        // is not added here; it applies only when no interceptor ends up in the context.
        if (newContext !== defaultDispatcher && newContext.get(key) == null) {
            newContext = newContext.plus(defaultDispatcher)
        }
    } else {
        eventLoop = ThreadLocalEventLoop.currentOrNull()
        newContext = GlobalScope.newCoroutineContext(empty.plus(context))
        val defaultDispatcher = Dispatchers.Default
        if (newContext !== defaultDispatcher && newContext.get(key) == null) {
            newContext = newContext.plus(defaultDispatcher)
        }
    }
    val coroutine = BlockingCoroutine<Any?>(newContext, thread, eventLoop)
    coroutine.start(CoroutineStart.DEFAULT, coroutine, block as suspend BlockingCoroutine<Any?>.() -> Any?)
    val loop = coroutine.eventLoop
    if (loop != null) {
        // The use count is raised so the loop counts as in use during this call; the finally block
        // lowers it again, even when an interrupt exits the loop.
        loop.incrementUseCount(false)
    }
    try {
        while (true) {
            // Thread.interrupted() clears the flag. The coroutine is cancelled with the same
            // InterruptedException that is then thrown to the caller.
            if (Thread.interrupted()) {
                val exception = InterruptedException()
                coroutine.cancelCoroutine(exception)
                throw exception
            }
            // processNextEvent returns how long to wait before the next queued event. Without a
            // loop the thread parks with Long.MAX_VALUE until it is unparked or interrupted, and
            // completion is rechecked after each wake-up.
            val parkNanos = if (loop != null) loop.processNextEvent() else Long.MAX_VALUE
            if (coroutine.isCompleted) {
                break
            }
            LockSupport.parkNanos(coroutine, parkNanos)
        }
    } finally {
        if (loop != null) {
            loop.decrementUseCount(false)
        }
    }
    // A CompletedExceptionally state rethrows its cause; any other state is the block's return
    // value.
    val state = (coroutine as kotlinx.coroutines.AbstractCoroutine<*>).state.unboxState()
    val failure = state as? CompletedExceptionally
    if (failure != null) {
        throw failure.cause
    }
    return state
}

// Runs the block in the combined context, suspending the caller when the
// dispatcher changes.
fun switchContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? {
    val callerContext = continuation.context
    // A CopyableThreadContextElement in the new context means it has to be merged through
    // newCoroutineContext; otherwise a plain plus of the two contexts is enough.
    val newContext = if (!context.fold(false) { result, it -> result || it is CopyableThreadContextElement<*> }) {
        callerContext.plus(context)
    } else {
        callerContext.newCoroutineContext(context)
    }
    // Throws CancellationException before any work starts if the job in the merged context is no
    // longer active.
    newContext.ensureActive()
    val result: Any?
    if (newContext === callerContext) {
        val coroutine = ScopeCoroutine<Any?>(newContext, continuation)
        result = coroutine.startUndispatchedOrReturn(coroutine, block as suspend ScopeCoroutine<Any?>.() -> Any?)
    } else {
        val key = ContinuationInterceptor.Key
        // A different dispatcher means the block is dispatched, and the caller either suspends or,
        // if the block already finished, receives its value directly.
        if (newContext.get(key) != callerContext.get(key)) {
            val coroutine = DispatchedCoroutine<Any?>(newContext, continuation)
            try {
                val intercepted = (block as suspend DispatchedCoroutine<Any?>.() -> Any?).createCoroutineUnintercepted(coroutine, coroutine).intercepted()
                intercepted.resumeCancellableWith(Result.success(Unit))
            } catch (e: Throwable) {
                coroutine.resumeWith(Result.failure(e))
                throw e
            }
            // Decision 0 means undecided: the CAS to 1 marks the caller as suspended and
            // COROUTINE_SUSPENDED is returned. Decision 2 means the block finished first, so its
            // state is returned or its exception thrown. Any other value is logged as "Already
            // suspended" and null is returned.
            do {
                val updater = coroutine.decision
                val decision = updater.get()
                if (decision != 0) {
                    if (decision == 2) {
                        val state = (coroutine as kotlinx.coroutines.AbstractCoroutine<*>).state.unboxState()
                        if (state is CompletedExceptionally) {
                            throw state.cause
                        }
                        return state
                    }
                    ErrorLogger.illegalState("Already suspended")
                    return null
                }
            } while (!updater.compareAndSet(0, 1))
            result = COROUTINE_SUSPENDED
        } else {
            // Same dispatcher but other elements differ: the block starts in the caller's thread
            // with the new thread-context elements installed, and they are restored in finally
            // even if it throws.
            val coroutine = UndispatchedCoroutine<Any?>(newContext, continuation)
            val threadContext = coroutine.context
            val oldValue = updateThreadContext(threadContext, null)
            try {
                result = coroutine.startUndispatchedOrReturn(coroutine, block as suspend UndispatchedCoroutine<Any?>.() -> Any?)
            } finally {
                restoreThreadContext(threadContext, oldValue)
            }
        }
    }
    return result
}

/**
 * Launches the block at once with the default start mode in the scope's context and returns the
 * DeferredCoroutine, whose result can be awaited.
 */
public fun createAsyncCoroutine(
    scope: CoroutineScope,
    block: Function2<Any?, Any?, Any?>,
): DeferredCoroutine<Any?> {
    val context = EmptyCoroutineContext
    val start = CoroutineStart.DEFAULT
    val newContext = scope.newCoroutineContext(context)
    val coroutine = DeferredCoroutine<Any?>(newContext, true, true)
    coroutine.start(start, coroutine, block as suspend DeferredCoroutine<Any?>.() -> Any?)
    return coroutine
}

/**
 * Creates the block's continuation without an interceptor, using the iterator as both receiver and
 * completion, and stores it in nextStep; this function does not run any of the block.
 */
public fun <T> createBlockingCoroutine(block: Function2<Any?, Any?, Any?>): SequenceBuilderIterator<T> {
    val coroutine = SequenceBuilderIterator<T>()
    val parent = (block as suspend SequenceBuilderIterator<T>.() -> Unit).createCoroutineUnintercepted(coroutine, coroutine)
    coroutine.nextStep = parent

    return coroutine
}

public fun CoroutineScope.createCoroutineWithContext(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: Function2<Any?, Any?, Any?>,
): StandaloneCoroutine {
    // The scope's context is combined with the given one before the coroutine is created.
    val newContext = newCoroutineContext(context)
    val coroutine = when {
        // LAZY start uses LazyStandaloneCoroutine, which is given the block; every other start mode uses StandaloneCoroutine.
        start == CoroutineStart.LAZY ->
            LazyStandaloneCoroutine(newContext, block)

        else ->
            StandaloneCoroutine(newContext, true, true)
    }

    // With CoroutineStart.LAZY this call does not run the block.
    coroutine.start(start, coroutine, block as suspend StandaloneCoroutine.() -> Unit)
    return coroutine
}

/**
 * Codes 0 to 19 map to search, sort and value columns and codes 100 to 105 to id columns; for
 * example, 6 gives TrackColumn.YEAR. Any other code is reported through ErrorLogger.invalidValue
 * and gives null. These codes differ from the sortField codes of buildSmartPlaylistRules, where
 * YEAR is 10.
 */
public fun getSmartPlaylistField(field: Int): NamedField? {
    when (field) {
        0 -> return ArtistSearchColumn.ARTIST
        1 -> return ArtistColumn.ARTIST
        2 -> return TrackColumn.NAME
        3 -> return AlbumColumn.ALBUM
        4 -> return GenreColumn.GENRE
        5 -> return TrackColumn.URI
        6 -> return TrackColumn.YEAR
        7 -> return TrackColumn.DURATION
        8 -> return TrackColumn.RATING
        9 -> return TrackColumn.PLAYCOUNT
        10 -> return TrackColumn.DATE_ADDED
        11 -> return TrackColumn.LAST_PLAYED
        12 -> return TrackColumn.NUMBER
        13 -> return TrackColumn.DISC_NO
        14 -> return ComposerColumn.COMPOSER
        15 -> return TrackColumn.SKIPCOUNT
        16 -> return ArtistSearchColumn.ARTIST_SORT
        17 -> return ArtistColumn.ARTIST_SORT
        18 -> return AlbumColumn.ALBUM_SORT
        19 -> return ComposerColumn.COMPOSER_SORT
        100 -> return TrackColumn.ID
        101 -> return AlbumColumn.ID
        102 -> return ArtistSearchColumn.ID
        103 -> return ArtistColumn.ID
        104 -> return GenreColumn.ID
        105 -> return ComposerColumn.ID
        else -> {
            ErrorLogger.invalidValue(field, " invalid smart playlist field")
            return null
        }
    }
}
