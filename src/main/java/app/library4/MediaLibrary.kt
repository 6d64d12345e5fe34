/*
 * Turns file entries into playable tracks from the app database, and inserts placeholder tracks
 * for files the database has no row for. Entries can be playlists, CUE sheets, single CUE tracks
 * or plain files. resolveTracks runs the whole resolution in one database transaction. It uses
 * either lookupTracks for the whole batch or resolveItem for each entry, and resolveItem sends
 * playlist files back through lookupTracks. Both lookup methods return a pair whose Boolean
 * reports a placeholder insert; resolveTracks uses it to start a placeholder scan, which needs the
 * context that onCreate sets and onDestroy clears.
 */
package app.library4

import android.content.Context
import app.coroutine.MediaUtils
import app.media.Playable
import app.media2.MediaHelpers
import app.query.TrackColumn
import app.playback.LifecycleCallbacks
import app.helpers.LogTagged
import app.logging.logDebug
import app.widget.SettingSupplier
import app.callbacks2.PlayerSettingsSupplier
import app.support.CommonUtils
import data.model.CueSheetItem
import data.model.Track2
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.playback.service.MusicService
import media.playlist.Playlist
import provider.PayloadProvider
import query.QueryBuilder
import span.ArtistLink as ParcelableSpan
import span.GenreLink as ReleaseSpan
import java.io.File
import app.files.FileEntry
import app.cue.CueSheet
import app.files.FileTrackEntry
import app.util.FileResolver
import java.util.Locale
import java.util.Stack

/**
 * Methods related to accessing the media library
 */
class MediaLibrary(service: MusicService) : LifecycleCallbacks, LogTagged {
    /**
     * Obtained once from the service's application context in init; every lookup and insert below
     * goes through its DAOs.
     */
    val database: GMDatabase

    /**
     * Non-null only between onCreate and onDestroy; while it is null, resolveTracks still resolves
     * but never starts a scan.
     */
    var context: Context? = null

    /**
     * Preference passed to the playlist loader
     */
    private val scanTagLazy = CommonUtils.newLazyState(PlayerSettingsSupplier(5))

    /**
     * Preference with the paths passed to the file resolver
     */
    private val excludedPathsLazy = CommonUtils.newLazyState(SettingSupplier(7))

    init {
        val instance = GMDatabase.getInstance(service.applicationContext)

        database = instance
    }

    /**
     * Resolves a list of FileEntry variants into a list of playable tracks (items that are already
     * tracks are kept as they are)
     */
    fun resolveTracks(files: List<*>, batchLookup: Boolean): List<Playable> {
        // Assigned inside the transaction lambda, which is why it is a captured var rather than a
        // returned value.
        var result: List<Playable> = emptyList()

        // Counts entries that caused a placeholder insert; in the batch path it is only ever 0 or
        // 1, because lookupTracks reports one flag for the whole list.
        var missingCount = 0

        // Wraps all lookups and placeholder inserts in a single database transaction.
        database.runInTransaction(Runnable {
            val tracks = if (batchLookup) {
                // Batch mode skips every non-FileEntry item here; those items are added back,
                // unchanged, when result is built.
                val pair = lookupTracks(files.filterIsInstance<FileEntry>())

                if (pair.second) {
                    missingCount = 1
                }

                pair.first
            } else {
                // Per-entry mode resolves each FileEntry on its own, so one playlist or CUE sheet
                // can expand to many tracks, and each entry that inserted a placeholder adds one
                // to the count.
                files.flatMap { if (it !is FileEntry) return@flatMap emptyList<PayloadProvider>()
                    val pair = resolveItem(it)
                    if (pair.second) {
                    missingCount++
                }

                    pair.first
                }
            }

            // Items that are already Playable come first, in their original order, followed by the
            // resolved payloads; for [fileA, playableB] the result is [playableB, trackA].
            result = files.filterIsInstance<Playable>() + tracks.map { it.payload }
        })

        val context = context

        // A scan starts only when at least one placeholder was inserted and a context is attached.
        if (context != null && missingCount > 0) {
            logDebug("Trying to play files not in the database.  Running a new scan")
            MediaHelpers.startPlaceholderScan(context = context)
        }

        return result
    }

    override fun onCreate(context: Context) {
        this.context = context
    }

    override fun onStart(context: Context) {
    }

    override fun onStop(context: Context) {
    }

    override fun onDestroy(context: Context) {
        this.context = null
    }

    /**
     * Stores a track under the unknown album and links it to the ids returned by the genre and
     * search DAOs. The album-artist links are written first, then the track is inserted so that
     * its new songId can be used for the two track links. albumId and songId are overwritten on
     * the passed object, so callers can return that object as a database row.
     */
    fun insertTrack(track: Track2) {
        val db = database
        val currentGenre = db.genreDao.getUnknownArtist().id
        val currentRelease = db.searchDao.getUnknownGenre()

        track.albumId = db.cacheDao.getUnknownAlbum().id
        db.metadataDao.insertArtistAlbum(currentGenre, track.albumId)
        db.metadataDao.insertAlbumArtist(currentGenre, track.albumId)

        track.songId = db.lyricsDao.insertTrack(track)

        db.settingsDao.insertArtistTrack(ParcelableSpan(currentGenre, track.songId))
        db.settingsDao.insertGenreTrack(ReleaseSpan(currentRelease.id, track.songId))
    }

    /**
     * Gets a list of the matching tracks from the app database
     *
     * @return A pair consisting of the resolved track list and a "resolve flag", which is only set if track(s) are added to the database
     */
    fun lookupTracks(newTracks: List<FileEntry>): Pair<List<PayloadProvider>, Boolean> {
        val result: List<PayloadProvider>
        var dirty = false

        val settings = database.lyricsDao
        val db = database.genreDao
        val cursorFactory = database.settingsDao

        // The excluded-path preference is read once per call and handed as an array to every
        // FileResolver lookup.
        val excludedPathArray = ((excludedPathsLazy.value as optional.Preference2<*>).value as Set<String>).toMutableList().toTypedArray()

        // Exactly 1000 entries still takes the per-entry query path; 1001 entries switch to
        // loading all tracks and matching them in memory.
        if (newTracks.size > 1000) {
            val trackList = settings.getTracks()

            //  Index the database tracks by their lowercase path
            val dbTracks = trackList.associateBy { it.uri.lowercase(Locale.getDefault()) }

            val found = ArrayList<PayloadProvider>()

            for (playlistEntry in newTracks) {
                var resolved = false

                // Lowercased with the default locale, the same way the dbTracks keys were built,
                // so equal paths produce equal keys.
                val item = playlistEntry.path.lowercase(Locale.getDefault())
                var trackRow = dbTracks[item]

                //  Drop ".." segments from the absolute path and look it up again
                if (trackRow == null) {
                    // Example: /music/a/../b.mp3 splits into "", music, a, .., b.mp3 and the stack
                    // ends as music, b.mp3. Empty segments from leading or doubled slashes are
                    // dropped, and a ".." at the root is ignored.
                    val elements = File(item).absolutePath.split('/')

                    val stack = Stack<String>()

                    for (element in elements) {

                        if (element == "..") {
                            if (stack.isNotEmpty()) {
                                stack.pop()
                            }
                        } else if (element.isNotEmpty()) {
                            stack.push(element)
                        }
                    }

                    val strings = stack.joinToString("/")

                    // Rooting the joined segments at "/" restores the leading slash lost in the
                    // split, giving /music/b.mp3 for the example above.
                    trackRow = dbTracks[File("/", strings).absolutePath]
                }

                if (trackRow == null) {
                    //  Visible entries get a placeholder track in the database
                    if (playlistEntry.visible) {
                        // In the batch path, only this branch inserts placeholders and marks the
                        // result dirty.
                        trackRow = playlistEntry.toTrackInfo()
                        insertTrack(trackRow)

                        resolved = true
                    } else {
                        //  Try to locate the file through the file resolver
                        val resolvedFile = FileResolver.resolveFile(playlistEntry.file.path, playlistEntry.file.parent, excludedPathArray)

                        if (resolvedFile != null) {
                            // A resolved file counts only if its lowercase absolute path is
                            // already a key. Nothing is inserted for hidden entries, so unmatched
                            // ones are left out of the result.
                            trackRow = dbTracks[resolvedFile.absolutePath.lowercase(Locale.getDefault())]
                        }
                    }
                }

                // dirty only ever goes from false to true, so a single placeholder anywhere in the
                // batch sets the flag.
                if (resolved) {
                    dirty = resolved
                }

                if (trackRow != null) {
                    found.add(trackRow)
                }
            }

            result = found
        } else {
            //  Small path lookup  -- just do sql searches 1 at a time
            val trackQueue = newTracks.mapNotNull { if (!it.visible) {
                val file = FileResolver.resolveFile(it.file.path, it.file.parent, excludedPathArray)
                var entry: FileEntry? = null

                if (file != null) {
                    entry = FileEntry(file, null)
                }

                entry
            } else {
                it
            } }

            // Each remaining entry yields exactly one track: an exact URI match, then a LIKE
            // match, and finally a newly inserted placeholder.
            result = trackQueue.map { item ->
                val track = if (item is FileTrackEntry) {
                    // Matching on both the URI and the source track number lets two entries for
                    // the same file resolve to different rows.
                    var trackRow: PayloadProvider? = settings.getTrack(
                            MediaUtils.equalsCondition(TrackColumn.URI, item.path),
                            MediaUtils.equalsCondition(TrackColumn.NUMBER, item.source.number)
                    )

                    if (trackRow == null) {
                        //  Try a substring search
                        trackRow = settings.getTrack(
                                MediaUtils.likeCondition(TrackColumn.URI, item.path),
                                MediaUtils.equalsCondition(TrackColumn.NUMBER, item.source.number)
                        )

                        if (trackRow == null) {
                            //  Add a placeholder
                            trackRow = item.toTrackInfo()
                            insertTrack(trackRow)

                            dirty = true
                        }
                    }

                    trackRow
                } else {
                    var trackRow: Track2? = settings.findTrack(MediaUtils.equalsCondition(TrackColumn.URI, item.path))

                    if (trackRow == null) {
                        //  Try a substring search, then add a placeholder
                        trackRow = settings.findTrack(MediaUtils.likeCondition(TrackColumn.URI, item.path))

                        if (trackRow == null) {
                            trackRow = item.toTrackInfo()
                            insertTrack(trackRow)

                            dirty = true
                        }
                    }

                    trackRow
                }

                track
            }
        }

        return Pair(result, dirty)
    }

    /**
     * Converts a [FileEntry] into a list of tracks
     *
     *
     * For CUE sheet files and single CUE tracks the flag is always `false`; otherwise it is
     * set when a placeholder track was added to the database
     *
     *
     * @return A pair
     */
    fun resolveItem(item: FileEntry): Pair<List<PayloadProvider>, Boolean> {
        // Dispatches on item.kind: 1 loads a playlist and defers to lookupTracks, 2 expands a CUE
        // sheet, 3 looks up one CUE track, and any other value is treated as a single plain file.
        val result: Pair<List<PayloadProvider>, Boolean>
        // Only the plain-file branch uses this flag. It clears the flag when an existing row is
        // found, so true remains only after a placeholder insert.
        var dirty = true

        when (item.kind) {
            1 -> {
                val playlist = Playlist(item)

                // The scan-tag preference is cast to String for parsing, and the dirty flag from
                // lookupTracks is returned unchanged.
                playlist.loadPlaylist(scanTagLazy.value as String)

                result = lookupTracks(playlist.entries)
            }

            2 -> {
                val database = database.lyricsDao

                val value = CueSheet(item)

                value.parse()

                val cueTracks = value.album

                // Only sheet tracks that already have a database row are kept; path, bitrate and
                // genre on the returned objects are taken from the sheet entry, and nothing is
                // inserted.
                val resultTemp = cueTracks.getAllTracks().mapNotNull {
                    val track = database.getTrack(MediaUtils.equalsCondition(TrackColumn.URI, it.path),
                            MediaUtils.equalsCondition(TrackColumn.NUMBER, it.number))

                    if (track != null) {
                        with(track) {
                            path = it.path
                            bitrate = it.bitrate
                            genres = listOf(it.genre)
                        }
                    }

                    track
                }

                result = Pair(resultTemp, false)
            }

            3 -> {
                // Kind 3 items must be FileTrackEntry instances, otherwise this cast throws
                // ClassCastException.
                val trackEntry = item as FileTrackEntry
                val database = database.lyricsDao
                val source = trackEntry.source

                val track = database.getTrack(MediaUtils.equalsCondition(TrackColumn.URI, source.path),
                        MediaUtils.equalsCondition(TrackColumn.NUMBER, source.number))

                if (track != null) {
                    track.path = source.path
                    track.bitrate = source.bitrate
                    track.genres = listOf(source.genre)
                }

                // A missing row gives an empty list rather than a placeholder.
                result = Pair(if (track != null) listOf(track) else emptyList(), false)
            }

            else -> {
                val list = ArrayList<PayloadProvider>()
                val database = database.lyricsDao

                var track = database.findTrack(MediaUtils.equalsCondition(TrackColumn.URI, item.path))

                if (track != null) {
                    list.add(track)
                    dirty = false
                } else {
                    // Second attempt: rows stored under the path prefixed with "/CUE|", fetched
                    // through a raw query on the tracks table.
                    val selection = arrayOf(MediaUtils.equalsCondition(TrackColumn.URI, "/CUE|" + item.path))

                    val query = QueryBuilder.buildSimpleQuery("tracks", MediaUtils.combine(*selection), null)

                    val tracks: List<CueSheetItem> = database.getTracksRaw(query)

                    if (!tracks.isEmpty()) {
                        // Rows with a repeated trackNo are dropped, keeping the first row for each
                        // number, and the rest are sorted by trackNo; rows numbered 3, 1, 3 become
                        // 1, 3.
                        list += tracks.distinctBy { it.trackNo }
                                .sortedWith(Comparator<CueSheetItem> { first, second -> compareValues(first.trackNo, second.trackNo) })

                        dirty = false
                    } else {
                        // Only this path leaves dirty true, which tells the caller a placeholder
                        // was inserted.
                        database.logDebug("Trying to insert placeholder for " + item.path)

                        track = item.toTrackInfo()
                        insertTrack(track)

                        list.add(track)
                    }
                }

                result = Pair(list, dirty)
            }
        }

        return result
    }
}
