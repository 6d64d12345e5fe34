/*
 * Runs one of nine bodies, chosen by kind, and casts the single argument and the two captured
 * values to the types that body needs. Kinds 0 and 2 write to the library database: 0 pushes
 * updated tag data for the given track ids into tracks, artists, composers, genres and albums, and
 * 2 files new tracks under the unknown artist, album and genre. Kinds 4, 5 and 6 run on an SQLite
 * connection and return what they insert or read, while every other kind returns Unit. The
 * remaining kinds react to album detail loading, queue position, tempo changes and wake lock
 * recreation. A kind paired with captures or an argument of the wrong type fails at its first
 * cast.
 */
package app.lambda

import app.functions.Callback
import androidx.sqlite.SQLiteConnection
import app.albumdetail.AlbumDetailFragment
import app.albumdetail.DetailViewModel
import app.albumdetail.dispatchLoad
import app.backstack.BackstackStore
import app.cast2.AudioPlayerController
import app.cast2.CastPlayer2
import query.equalsCondition
import query.inCondition
import app.norrolix.ResourceEncoder.fromTimestamp as longToDate
import app.library.dao.ArtistDao
import app.library.dao.GenreDaoImpl
import app.library.link.LibraryLinker
import app.logging.logDebug
import app.media.FullTrack
import androidx.room.RoomRawQuery as QuerySpec
import app.player.ui.QueueState as PlaybackView
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.TrackColumn
import androidx.room.util.getColumnIndex as findColumnIndex
import androidx.room.util.getColumnIndex
import app.ui.queue.BaseQueuePresenter
import data.model.Album
import data.model.Release
import data.model.Track
import data.model.Track2
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.work.tag.TagTrackDbUpdateWorker
import app.playback.WakeLockManager
import app.viewmodel.BaseAdViewModel
import android.content.Context

/**
 * Both captures are untyped, so kind alone decides how each body casts them, and a new kind needs
 * a branch below that casts in the same order.
 */
class SwitchLambda(val kind: Int, val captureA: Any?, val captureB: Any?) :
    Callback {
    /**
     * The type of arg depends on kind: GMDatabase for 0 and 2, Boolean for 1, 7 and the else
     * branch, Int for 3, and SQLiteConnection for 4, 5 and 6.
     */
    override fun invoke(arg: Any): Any {
        // Each kind is the body of a separate lambda; captureA and captureB hold its captured values.
        return when (kind) {
            0 -> {
                arg as GMDatabase
                val ids = captureA as LongArray
                val worker = captureB as TagTrackDbUpdateWorker
                // Ids with no track are dropped, so tracks can be shorter than ids, while the
                // album lookup below still uses every id.
                val tracks = ids.map { worker.getTrackById(it) }.filterNotNullTo(ArrayList())
                val db = worker.database
                // Albums are fetched where TrackColumn.ID is among the ids, so albums may hold
                // several entries or none.
                val albums = db.cacheDao.findAlbums(inCondition(TrackColumn.ID, ids.toList()))
                // With no track left after lookup, nothing is written and the body just returns
                // Unit.
                if (tracks.isNotEmpty()) {
                    worker.updateTrackFields(tracks)
                    worker.updateArtists(tracks, albums)
                    worker.updateComposers(tracks, albums)
                    worker.updateGenres(tracks)
                    // Album art is only touched when exactly one track and one album are involved;
                    // with two tracks or two albums this block is skipped.
                    if (tracks.size == 1 && albums.size == 1) {
                        val track = tracks.first()
                        val album = albums.first()
                        if (album.albumArt == null) {
                            val albumArt = worker.inputData.getString("albumArt")
                            // The albumArt input must be present and not blank, but it only acts
                            // as a gate, since updateAlbumArt receives the album and the track,
                            // not this string.
                            if (albumArt?.takeIf { it.isNotBlank() } != null) {
                                logDebug(worker, "Track's album's art is currently null.  Setting to embedded track")
                                worker.updateAlbumArt(album, track)
                            }
                        }
                    }
                    val inputData = worker.inputData
                    val albumName = inputData.getString("album")
                    val albumArtist = inputData.getString("albumArtist")
                    // The first album found supplies the year, sort name, art, rating and date
                    // added for the album below; with no album, or no album or albumArtist input,
                    // this step is skipped.
                    val primaryAlbum = albums.firstOrNull()
                    if (albumName != null && albumArtist != null && primaryAlbum != null) {
                        // An existing album is reused when its name, the template's year and the
                        // album artist all match; only when none matches is a new one built and
                        // inserted.
                        val album = db.cacheDao.findAlbum(
                            equalsCondition(AlbumColumn.ALBUM, albumName),
                            equalsCondition(AlbumColumn.YEAR, primaryAlbum.year),
                            equalsCondition(ArtistColumn.ARTIST, albumArtist)
                        ) ?: run {
                            val newAlbum = Album(
                                albumName,
                                primaryAlbum.sortName,
                                primaryAlbum.year,
                                primaryAlbum.albumArt,
                                primaryAlbum.rating,
                                primaryAlbum.dateAdded
                            )
                            // The id returned by insert is stored on the new object, so the link
                            // and track updates below refer to the stored row.
                            newAlbum.id = db.cacheDao.insert(newAlbum)
                            newAlbum
                        }
                        // The artist is found by the albumArtist name, or a new Track is built
                        // with that name twice and -1, inserted through insertArtist, and given
                        // the returned id.
                        val artist = db.genreDao.findArtist(equalsCondition(ArtistSearchColumn.ARTIST, albumArtist)) ?: run {
                            val newArtist = Track(albumArtist, albumArtist, null, -1, primaryAlbum.dateAdded)
                            newArtist.id = db.genreDao.insertArtist(newArtist)
                            newArtist
                        }
                        // The artist-album link is written whether the album and artist were found
                        // or just created.
                        db.metadataDao.insertArtistAlbum(artist.id, album.id)
                        // Tracks move only when the resolved album differs from the template: with
                        // template id 5 and resolved id 9, every track gets albumId 9 and is
                        // updated, while equal ids leave the tracks untouched.
                        if (primaryAlbum.id != album.id) {
                            for (track in tracks) {
                                track.albumId = album.id
                            }
                            db.lyricsDao.updateTracks(tracks)
                        }
                    }
                }

                Unit
            }

            1 -> {
                val finished = arg as Boolean
                val fragment = captureA as AlbumDetailFragment
                // Runs only while the fragment has a view, so a callback that arrives after the
                // view is gone does nothing; inside, this is that view.
                fragment.view?.run {
                    val filterMenuHelper = fragment.filterMenuHelper
                    val infoModel = captureB as DetailViewModel
                    // A null filter menu helper skips the load dispatch, but the title handling
                    // below still runs.
                    filterMenuHelper?.dispatchLoad(infoModel.item, finished)
                    // When finished, the view's title is set; otherwise the backstack entry under
                    // that title is removed, if a handler is found.
                    if (finished) {
                        this.setTitle(infoModel.title)
                    } else {
                        fragment.findHandler(BaseAdViewModel::class, BackstackStore::class)
                            ?.removeEntry(infoModel.title)
                    }
                }
                Unit
            }

            2 -> {
                val database = arg as GMDatabase
                val trackDao = database.lyricsDao
                val unknownTrack = database.genreDao.getUnknownArtist()
                val folder = database.cacheDao.getUnknownAlbum()
                val storedStore = database.searchDao.getUnknownGenre()
                val albumId = folder.id
                val menuHelper = captureA as LibraryLinker

                // The unknown artist and album are linked once before the loop, so the loop only
                // adds per-track links.
                menuHelper.linkArtistAlbum(unknownTrack, folder)
                menuHelper.linkAlbum(unknownTrack, folder)

                for (track in captureB as ArrayList<Track2>) {
                    track.albumId = albumId
                    // Each track is inserted before it is linked, so its songId holds the id
                    // returned by insertTrack when it is passed to the link calls.
                    track.songId = trackDao.insertTrack(track)

                    menuHelper.linkArtistTrack(unknownTrack, track)
                    menuHelper.linkGenreToTrack(storedStore, track)
                }

                Unit
            }

            3 -> {
                val position = arg as Int
                val playbackView = captureA as PlaybackView
                val queueDetails = playbackView.queueDetails

                // Refreshes when there is no queue state or its position differs: a current
                // position of 4 with a reported 4 skips the refresh, and 4 with 5 refreshes.
                if (queueDetails == null || queueDetails.currentPosition != position) {
                    (captureB as BaseQueuePresenter<*>).refreshPlaybackPosition()
                }

                Unit
            }

            4 -> {
                val database = arg as SQLiteConnection
                // Inserts the captured row through the DAO's insert adapter on this connection and
                // returns what insertAndReturnId yields as the callback result.
                val adapter = (captureA as ArtistDao).insertAdapter
                val artist = captureB as Track
                adapter.insertAndReturnId(database, artist)
            }

            5 -> {
                // The SQL text comes from captureA and the argument bindings from the captured
                // query, which are applied to the prepared statement before any row is read.
                val querySpec = captureB as QuerySpec
                val database = arg as SQLiteConnection
                val statement = database.prepare(captureA as String)
                // The statement is closed in finally, so it is released both after the row loop
                // and when binding, column lookup or reading throws.
                try {
                    querySpec.getBindingFunction().invoke(statement)
                    // Each index is -1 when the result has no such column, and every field below
                    // checks for -1 and otherwise keeps the FullTrack default.
                    val indexOfSongId = getColumnIndex(statement, "song_id")
                    val indexOfTrackName = findColumnIndex(statement, "track_name")
                    val indexOfTrackNo = findColumnIndex(statement, "track_no")
                    val indexOfTrackUri = findColumnIndex(statement, "track_uri")
                    val indexOfTrackDuration = findColumnIndex(statement, "track_duration")
                    val indexOfTrackYear = findColumnIndex(statement, "track_year")
                    val indexOfArtist = findColumnIndex(statement, "artist")
                    val indexOfAlbumArt = findColumnIndex(statement, "album_art")
                    val indexOfAlbum = findColumnIndex(statement, "album")
                    val indexOfAlbumYear = findColumnIndex(statement, "album_year")
                    val indexOfSongRating = findColumnIndex(statement, "song_rating")
                    val indexOfGenre = findColumnIndex(statement, "genre")
                    val indexOfDiscNo = findColumnIndex(statement, "disc_no")
                    val indexOfPlaycount = findColumnIndex(statement, "playcount")
                    val indexOfSkipcount = findColumnIndex(statement, "skipcount")
                    val indexOfCustomSort = findColumnIndex(statement, "custom_sort")
                    val indexOfTrackDateAdded = findColumnIndex(statement, "track_date_added")
                    val indexOfTrackDateUpdated = findColumnIndex(statement, "track_date_updated")
                    val indexOfTrackLastPlayed = findColumnIndex(statement, "track_last_played")
                    val indexOfBookmarkTime = findColumnIndex(statement, "bookmark_time")
                    val indexOfBookmarkId = findColumnIndex(statement, "bookmark_id")
                    val indexOfComposer = findColumnIndex(statement, "composer")
                    val indexOfAlbumId = findColumnIndex(statement, "album_id")
                    val queuedTracks = mutableListOf<FullTrack>()
                    // One FullTrack is built per row, and a missing song_id column gives id 0 to
                    // every row.
                    while (statement.step()) {
                        val track = FullTrack(
                            if (indexOfSongId == -1) {
                                0L
                            } else {
                                statement.getLong(indexOfSongId)
                            }
                        )
                        if (indexOfTrackName != -1) {
                            track.name = statement.getText(indexOfTrackName)
                        }
                        if (indexOfTrackNo != -1) {
                            // Integer columns are read as Long and narrowed with toInt, which
                            // keeps only the low 32 bits of larger values.
                            track.trackNo = statement.getLong(indexOfTrackNo).toInt()
                        }
                        if (indexOfTrackUri != -1) {
                            track.path = statement.getText(indexOfTrackUri)
                        }
                        if (indexOfTrackDuration != -1) {
                            track.duration = statement.getLong(indexOfTrackDuration).toInt()
                        }
                        if (indexOfTrackYear != -1) {
                            track.bitrate = statement.getLong(indexOfTrackYear).toInt()
                        }
                        if (indexOfArtist != -1) {
                            track.artist = statement.getText(indexOfArtist)
                        }
                        if (indexOfAlbumArt != -1) {
                            // Nullable text columns are checked with isNull first, so SQL NULL
                            // becomes Kotlin null instead of being read as text.
                            track.lyrics = if (statement.isNull(indexOfAlbumArt)) {
                                null
                            } else {
                                statement.getText(indexOfAlbumArt)
                            }
                        }
                        if (indexOfAlbum != -1) {
                            track.album = statement.getText(indexOfAlbum)
                        }
                        if (indexOfAlbumYear != -1) {
                            track.discNo = statement.getLong(indexOfAlbumYear).toInt()
                        }
                        if (indexOfSongRating != -1) {
                            track.rating = statement.getLong(indexOfSongRating).toInt()
                        }
                        if (indexOfGenre != -1) {
                            track.albumArtist = statement.getText(indexOfGenre)
                        }
                        if (indexOfDiscNo != -1) {
                            track.playCount = statement.getLong(indexOfDiscNo).toInt()
                        }
                        if (indexOfPlaycount != -1) {
                            track.year = statement.getLong(indexOfPlaycount).toInt()
                        }
                        if (indexOfSkipcount != -1) {
                            track.genreId = statement.getLong(indexOfSkipcount).toInt()
                        }
                        if (indexOfCustomSort != -1) {
                            track.composer = if (statement.isNull(indexOfCustomSort)) {
                                null
                            } else {
                                statement.getText(indexOfCustomSort)
                            }
                        }
                        if (indexOfTrackDateAdded != -1) {
                            // Date columns pass either null or the stored Long to longToDate, so a
                            // NULL column reaches the converter as null.
                            track.addedDate = longToDate(
                                if (statement.isNull(indexOfTrackDateAdded)) {
                                    null
                                } else {
                                    statement.getLong(indexOfTrackDateAdded)
                                }
                            )
                        }
                        if (indexOfTrackDateUpdated != -1) {
                            track.modifiedDate = longToDate(
                                if (statement.isNull(indexOfTrackDateUpdated)) {
                                    null
                                } else {
                                    statement.getLong(indexOfTrackDateUpdated)
                                }
                            )
                        }
                        if (indexOfTrackLastPlayed != -1) {
                            track.lastPlayed = longToDate(
                                if (statement.isNull(indexOfTrackLastPlayed)) {
                                    null
                                } else {
                                    statement.getLong(indexOfTrackLastPlayed)
                                }
                            )
                        }
                        if (indexOfBookmarkTime != -1) {
                            track.sampleRate = statement.getLong(indexOfBookmarkTime).toInt()
                        }
                        if (indexOfBookmarkId != -1) {
                            // The Long columns here and below are stored without narrowing.
                            track.fileSize = statement.getLong(indexOfBookmarkId)
                        }
                        if (indexOfComposer != -1) {
                            track.comment = if (statement.isNull(indexOfComposer)) {
                                null
                            } else {
                                statement.getText(indexOfComposer)
                            }
                        }
                        if (indexOfAlbumId != -1) {
                            track.durationMs = statement.getLong(indexOfAlbumId)
                        }
                        queuedTracks.add(track)
                    }
                    // The list keeps row order and is empty when the query yields no rows.
                    queuedTracks
                } finally {
                    statement.close()
                }
            }

            6 -> {
                val database = arg as SQLiteConnection
                // Same pattern as kind 4 with the genre DAO's insertion adapter, returning the
                // insert result to the caller.
                val adapter = (captureA as GenreDaoImpl).insertionAdapter
                val value = captureB as Release
                adapter.insertAndReturnId(database, value)
            }

            7 -> {
                val isPitchDisabled = arg as Boolean
                val player = captureB as CastPlayer2
                // Both values are read from the player's current state at call time, and the float
                // state is read as a Number, so any numeric type converts to Float.
                val tempo = (player.floatState.value as Number).toFloat()
                val canApproximateSpeed = player.boolStateFlow.value as Boolean
                (captureA as AudioPlayerController).updateTempo(isPitchDisabled, canApproximateSpeed, tempo)
                Unit
            }

            else -> {
                val holder = captureA as WakeLockManager
                val context = captureB as Context
                arg as Boolean
                // Other blocks synchronized on the same manager cannot run between the release and
                // the re-acquire.
                synchronized(holder) {
                    // A missing wake lock throws NullPointerException before anything is released
                    // or recreated.
                    val wakeLock = holder.wakeLock ?: throw NullPointerException()
                    // The held state is captured before recreation, so the new lock is acquired
                    // only if the old one was held: a held lock is released, replaced and
                    // acquired, and a lock that was not held is just replaced.
                    val wasLocked = wakeLock.isHeld
                    if (wasLocked) {
                        (holder.wakeLock ?: throw NullPointerException()).release()
                    }
                    // createWakeLock runs after any release, so the old lock is never left held
                    // once it has been replaced.
                    holder.createWakeLock(context)
                    if (wasLocked) {
                        (holder.wakeLock ?: throw NullPointerException()).acquire()
                    }
                }
                Unit
            }
        }
    }
}
