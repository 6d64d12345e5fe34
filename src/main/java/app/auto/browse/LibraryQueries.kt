/*
 * Turns a browse filter string, a colon-separated list of field=value pairs, into play command
 * names, an offset, a cleaned query string, where clauses and finally QueryParams for the album
 * artist, album, artist, composer, genre and track lists. Each list builder checks whether any
 * field outside BrowseFields.fieldNames remains in the filter. It then reads the matching filtered
 * or unfiltered sort mode, direction and modifier from the shared preferences, turns them into
 * QueryOrderBy entries and hands everything to buildList. buildList parses the filter again and
 * hands a playlist URI condition with a String value to a SmartPlaylist; otherwise it returns a
 * page of at most 500 rows at the parsed offset. The folder browser helpers list scan folders or
 * directory children, expanding cue sheets into their tracks and hiding the files their segments
 * name.
 */
package app.auto.browse

import app.coroutine.MediaUtils
import app.cue.CueSegment
import app.cue.CueSheet
import app.cue.CueTrack
import app.files.FileEntry
import app.files.FileTrackEntry
import app.files.LocalFile
import app.files.SourceFileEntry
import app.folders.StorageConstants
import app.helpers.ItemSorter
import app.query.AlbumArtistAliases
import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.CollateNoCaseField
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.PlaylistFileColumn
import app.query.TrackColumn
import settings.AppPreferences
import app.smartplaylist.SmartPlaylist
import app.query.SortOrders as SortRules
import app.storage.MediaPaths
import app.tags.AudioTagCache
import app.util.MediaTypeFilter
import prirelor.gmmp.data.database.GMDatabase
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import query.EmptyProjection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import query.QueryWhereClause
import query.QueryWhereGroup

/**
 * Helpers for parsing browse filter queries and building the library and folder lists
 * from them, using the sort settings stored in the preferences.
 */
object LibraryQueries {

    /**
     * Only the first colon-separated segment is read, and it must split into exactly one field and
     * one value, or no commands are returned. For "x=5:offset=10" only "x=5" is examined, while
     * "a=b=c" splits into three parts and yields an empty list. A known field gives its play and
     * shuffle pair.
     */
    fun getPlayCommands(filterQuery: String): List<String> {
        val parts = filterQuery.split(":").first().split("=")
        if (parts.size != 2) return emptyList()
        val (field, value) = parts
        return when (field) {
            ArtistSearchColumn.ID.fname -> listOf("gmmp.command.play.artist", "gmmp.command.shuffle.artist")
            AlbumColumn.ID.fname -> listOf("gmmp.command.play.album", "gmmp.command.shuffle.album")
            AlbumArtistAliases.aliasedAlbumArtistIdField.fname -> listOf("gmmp.command.play.albumartist", "gmmp.command.shuffle.albumartist")
            ComposerColumn.ID.fname -> listOf("gmmp.command.play.composer", "gmmp.command.shuffle.composer")
            GenreColumn.ID.fname -> listOf("gmmp.command.play.genre", "gmmp.command.shuffle.genre")
            PlaylistFileColumn.URI.fname -> {
                // A playlist URI value containing the substring "spl" anywhere gets the smart
                // playlist pair; any other value gets the plain playlist pair.
                if (value.contains("spl")) {
                    listOf("gmmp.command.play.smart", "gmmp.command.shuffle.smart")
                } else {
                    listOf("gmmp.command.play.playlist", "gmmp.command.shuffle.playlist")
                }
            }
            AlbumColumn.YEAR.fname -> listOf("gmmp.command.play.year", "gmmp.command.shuffle.year")
            TrackColumn.URI.fname -> listOf("gmmp.command.play.folder", "gmmp.command.shuffle.folder")
            else -> emptyList()
        }
    }

    /**
     * Returns the value of the first offset entry only; a non-numeric value gives 0 instead of
     * searching further, and a missing entry also gives 0. For "a=1:offset=40:offset=80" the
     * result is 40.
     */
    fun parseOffset(filterQuery: String): Int {
        for (raw in filterQuery.split(":")) {
            val parts = raw.split("=")
            if (parts.size != 2) continue
            if (parts[0] == "offset") return parts[1].toIntOrNull() ?: 0
        }
        return 0
    }

    /**
     * Keeps only well-formed field=value segments whose field is not in excluded, rejoined with
     * colons and no trailing one. For "a=1:junk:b=2" with excluded ["b"] the result is "a=1"; if
     * nothing survives it is the empty string, which the list builders read as unfiltered.
     */
    fun buildFilterQuery(filterQuery: String, excluded: List<String>): String =
        filterQuery.split(":")
            .mapNotNull { raw ->
                val parts = raw.split("=")
                if (parts.size != 2) return@mapNotNull null
                val field = parts.first()
                if (field in excluded) return@mapNotNull null
                "$field=${parts[1]}"
            }
            .joinToString(":")

    /**
     * Maps each well-formed, non-excluded segment to one where clause in segment order; malformed
     * segments and the offset entry are dropped, so the list can be empty.
     */
    fun parseFilters(filterQuery: String, excluded: List<String>): ArrayList<QueryWhereClause> {
        return filterQuery.split(":")
            .mapNotNullTo(ArrayList()) { raw ->
                val parts = raw.split("=")
                if (parts.size != 2) return@mapNotNullTo null
                val field = parts.first()
                if (field in excluded) return@mapNotNullTo null
                val value = parts[1]
                when (field) {
                    PlaylistFileColumn.URI.fname -> MediaUtils.whereEquals(PlaylistFileColumn.URI, value)
                    TrackColumn.URI.fname -> MediaUtils.whereEquals(TrackColumn.URI, value)
                    // Text fields match by prefix on just the first character of the value, so a
                    // value of "Beatles" becomes the LIKE pattern "B%".
                    ArtistSearchColumn.ARTIST.fname -> MediaUtils.whereLike(ArtistSearchColumn.ARTIST, "${value.first()}%")
                    AlbumArtistAliases.aliasedAlbumArtistField.fname -> MediaUtils.whereLike(AlbumArtistAliases.aliasedAlbumArtistField, "${value.first()}%")
                    AlbumColumn.ALBUM.fname -> MediaUtils.whereLike(AlbumColumn.ALBUM, "${value.first()}%")
                    ComposerColumn.COMPOSER.fname -> MediaUtils.whereLike(ComposerColumn.COMPOSER, "${value.first()}%")
                    GenreColumn.GENRE.fname -> MediaUtils.whereLike(GenreColumn.GENRE, "${value.first()}%")
                    TrackColumn.NAME.fname -> MediaUtils.whereLike(TrackColumn.NAME, "${value.first()}%")
                    "offset" -> null
                    else -> {
                        // A value that does not parse as a Long drops the whole segment, so a
                        // non-numeric id never becomes a clause.
                        val longVal = value.toLongOrNull() ?: return@mapNotNullTo null
                        // Numeric fields that match no known id column filter on the track id
                        val col = when (field) {
                            ArtistSearchColumn.ID.fname -> ArtistSearchColumn.ID
                            AlbumColumn.ID.fname -> AlbumColumn.ID
                            // The album artist id field is compared against the ArtistColumn id
                            // column rather than a column of its own.
                            AlbumArtistAliases.aliasedAlbumArtistIdField.fname -> ArtistColumn.ID
                            ComposerColumn.ID.fname -> ComposerColumn.ID
                            GenreColumn.ID.fname -> GenreColumn.ID
                            TrackColumn.ID.fname -> TrackColumn.ID
                            AlbumColumn.YEAR.fname -> AlbumColumn.YEAR
                            else -> TrackColumn.ID
                        }
                        MediaUtils.whereEqualsLong(col, longVal)
                    }
                }
            }
    }

    /**
     * Splits only at the first colon, so the second element holds at most one string with
     * everything after it, and a query with no colon gives an empty list. For "a=1:b=2:c=3" the
     * result is "a=1" to ["b=2:c=3"].
     */
    fun splitFirstAndRest(filterQuery: String): Pair<String, List<String>> {
        val parts = filterQuery.split(":", limit = 2)
        return parts[0] to parts.drop(1)
    }

    /**
     * An empty input is returned unchanged; otherwise the rebuilt query gets a trailing colon so
     * another field=value can be appended directly. If every segment is excluded the result is
     * just ":".
     */
    fun normalizeQuery(filterQuery: String, excluded: List<String>): String {
        if (filterQuery.isEmpty()) return filterQuery
        return buildFilterQuery(filterQuery, excluded) + ":"
    }

    /**
     * Removes every field named in BrowseFields.fieldNames; albumFilter and artistFilter place
     * this result between their route and their own id pair.
     */
    fun cleanQuery(filterQuery: String): String =
        normalizeQuery(filterQuery, BrowseFields.fieldNames)

    /**
     * Track, album and artist ids delegate to the SortRules helpers, while artist search, genre
     * and composer ids map two mode numbers each to a single column. Any other mode or field gives
     * no ordering. Genre columns skip toSortColumn, so the modifier has no effect for them.
     */
    fun getSortOrder(values: Triple<Int, Boolean, Int>, field: NamedField): List<QueryOrderBy> {
        val (mode, descending, modifier) = values
        return when (field) {
            TrackColumn.ID -> SortRules.trackSortRules(mode, modifier, descending)
            AlbumColumn.ID -> SortRules.albumSortRules(mode, modifier, descending)
            ArtistColumn.ID -> SortRules.artistSortRules(mode, modifier, descending)
            ArtistSearchColumn.ID -> when (mode) {
                1 -> listOf(ArtistSearchColumn.ARTIST)
                20 -> listOf(ArtistSearchColumn.DATE_ADDED)
                else -> emptyList()
            }.map { QueryOrderBy(SortRules.toSortColumn(it, modifier), descending) }
            GenreColumn.ID -> when (mode) {
                7 -> listOf(GenreColumn.GENRE)
                18 -> listOf(GenreColumn.DATE_ADDED)
                else -> emptyList()
            }.map { QueryOrderBy(it, descending) }
            ComposerColumn.ID -> when (mode) {
                27 -> listOf(ComposerColumn.COMPOSER)
                28 -> listOf(ComposerColumn.DATE_ADDED)
                else -> emptyList()
            }.map { QueryOrderBy(SortRules.toSortColumn(it, modifier), descending) }
            else -> emptyList()
        }
    }

    /* ### Album/Artist/Composer/Track list building -- each reads its own sort prefs by filter presence ### */

    fun albumFilter(fieldValue: String, currentFilter: String): String =
        "gmmp.library.browse.albums:" +
                cleanQuery(currentFilter) +
                AlbumColumn.ID.fname + "=" + fieldValue

    /**
     * For an empty current filter and id 7 the result is the route, then the artist id field name,
     * "=" and 7, because cleanQuery returns an empty string unchanged.
     */
    fun artistFilter(fieldValue: String, currentFilter: String): String =
        "gmmp.library.browse.artists:" +
                cleanQuery(currentFilter) +
                ArtistSearchColumn.ID.fname + "=" + fieldValue

    /**
     * A non-empty buildFilterQuery result selects the filtered preference keys, so a filter
     * holding only fields from BrowseFields.fieldNames still reads the unfiltered keys. The artist
     * sort rules order the album artist fields with no grouping.
     */
    fun zenneTra(filterQuery: String): QueryParams {
        val (mode, descending, modifier) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            Triple(
                AppPreferences.sharedPreferences().getInt("filteredZenneTraState_sortMode", 29),
                AppPreferences.sharedPreferences().getBoolean("filteredZenneTraState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("filteredZenneTraState_sortModifier", 0),
            )
        } else {
            Triple(
                AppPreferences.sharedPreferences().getInt("zenneTraState_sortMode", 29),
                AppPreferences.sharedPreferences().getBoolean("zenneTraState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("zenneTraState_sortModifier", 0),
            )
        }
        val order = SortRules.artistSortRules(mode, modifier, descending)
        return buildList(filterQuery, BrowseFields.albumArtistFields, order, null)
    }

    fun albumList(filterQuery: String): QueryParams {
        val (mode, descending, modifier) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            Triple(
                AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortMode", 0),
                AppPreferences.sharedPreferences().getBoolean("filteredAlbumListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("filteredAlbumListState_sortModifier", 0),
            )
        } else {
            Triple(
                AppPreferences.sharedPreferences().getInt("albumListState_sortMode", 0),
                AppPreferences.sharedPreferences().getBoolean("albumListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("albumListState_sortModifier", 0),
            )
        }
        // Any ordering on the aliased album artist field is rewritten to compare without case
        // while keeping its direction; other entries pass through unchanged.
        val raw = SortRules.albumSortRules(mode, modifier, descending)
        val order = raw.map {
            if (it.field == AlbumArtistAliases.aliasedAlbumArtistField) {
                QueryOrderBy(CollateNoCaseField(AlbumArtistAliases.aliasedAlbumArtistField), it.descending)
            } else {
                it
            }
        }
        // Grouping by album id returns one row for each album id instead of one row per matching
        // record.
        val groupBy = QueryGroupBy(listOf<NamedField>(AlbumColumn.ID))
        return buildList(filterQuery, BrowseFields.albumSortFields, order, groupBy)
    }

    /**
     * The second preference value is the descending flag applied to every order entry; a stored
     * mode other than 1 or 20 leaves the list unordered.
     */
    fun artistList(filterQuery: String): QueryParams {
        val (mode, binds, modifier) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            Triple(
                AppPreferences.sharedPreferences().getInt("filteredArtistListState_sortMode", 1),
                AppPreferences.sharedPreferences().getBoolean("filteredArtistListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("filteredArtistListState_sortModifier", 0),
            )
        } else {
            Triple(
                AppPreferences.sharedPreferences().getInt("artistListState_sortMode", 1),
                AppPreferences.sharedPreferences().getBoolean("artistListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("artistListState_sortModifier", 0),
            )
        }
        val order = when (mode) {
            1 -> listOf(ArtistSearchColumn.ARTIST)
            20 -> listOf(ArtistSearchColumn.DATE_ADDED)
            else -> emptyList()
        }.map { QueryOrderBy(SortRules.toSortColumn(it, modifier), binds) }
        return buildList(filterQuery, BrowseFields.artistFields, order, null)
    }

    /**
     * Same shape as artistList but with composer keys, a default mode of 27 ordering by the
     * COMPOSER column, and 28 ordering by DATE_ADDED.
     */
    fun composerList(filterQuery: String): QueryParams {
        val (mode, binds, modifier) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            Triple(
                AppPreferences.sharedPreferences().getInt("filteredComposerListState_sortMode", 27),
                AppPreferences.sharedPreferences().getBoolean("filteredComposerListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("filteredComposerListState_sortModifier", 0),
            )
        } else {
            Triple(
                AppPreferences.sharedPreferences().getInt("composerListState_sortMode", 27),
                AppPreferences.sharedPreferences().getBoolean("composerListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("composerListState_sortModifier", 0),
            )
        }
        val order = when (mode) {
            27 -> listOf(ComposerColumn.COMPOSER)
            28 -> listOf(ComposerColumn.DATE_ADDED)
            else -> emptyList()
        }.map { QueryOrderBy(SortRules.toSortColumn(it, modifier), binds) }
        return buildList(filterQuery, BrowseFields.composerFields, order, null)
    }

    /**
     * Genres store only mode and direction; there is no modifier, and the chosen columns are used
     * directly in the ordering.
     */
    fun genreList(filterQuery: String): QueryParams {
        val (mode, binds) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            AppPreferences.sharedPreferences().getInt("filteredGenreListState_sortMode", 7) to
                    AppPreferences.sharedPreferences().getBoolean("filteredGenreListState_isDescending", false)
        } else {
            AppPreferences.sharedPreferences().getInt("genreListState_sortMode", 7) to
                    AppPreferences.sharedPreferences().getBoolean("genreListState_isDescending", false)
        }
        val order = when (mode) {
            7 -> listOf(GenreColumn.GENRE)
            18 -> listOf(GenreColumn.DATE_ADDED)
            else -> emptyList()
        }.map { QueryOrderBy(it, binds) }
        return buildList(filterQuery, BrowseFields.genreFields, order, null)
    }

    /**
     * The music directories are used both when the preference is missing and when the stored set
     * is empty, so a non-empty stored set always wins. Each path string becomes a File.
     */
    fun getScanFolders(): Set<File> =
        (AppPreferences.sharedPreferences()
                .getStringSet("scanner_scanFolders", @Suppress("UNCHECKED_CAST") (MediaPaths.musicDirectories() as Set<String>))
                ?.takeUnless { it.isEmpty() }
                ?: @Suppress("UNCHECKED_CAST") (MediaPaths.musicDirectories() as Set<String>))
            .map { File(it) }
            .toSet()

    // --------------------------------------------------------------------
    // Folder browser helpers
    // --------------------------------------------------------------------

    fun getFolderEntries(database: GMDatabase, file: File, useMetadata: Boolean): List<LocalFile> {
        // Sort mode and direction are read once and used for both the root listing and normal
        // folders.
        val scanFolders = getScanFolders()
        val mode = AppPreferences.sharedPreferences().getInt("folderBrowserState_sortMode", 5)
        val desc = AppPreferences.sharedPreferences().getBoolean("folderBrowserState_isDescending", false)
        // At the root folder several scan folders are listed as entries themselves, while a single
        // one is opened directly by recursing with useMetadata forced to true.
        return if (file == StorageConstants.rootFolder) {
            if (scanFolders.size > 1) {
                ItemSorter.sortFilesWithFlags(
                    mode, 12,
                    scanFolders.map { LocalFile(it, null) }, desc,
                ).toMutableList()
            } else {
                getFolderEntries(database, scanFolders.first(), true)
            }
        } else {
            val filter = MediaTypeFilter(true, true, true, true)
            // Children are ordered by name before mapping; when listFiles returns null, as it does
            // for a path that is not a readable directory, an empty list is returned.
            val children = file.listFiles(filter)?.sortedBy { it.name }
                ?: return ArrayList()
            // Filled inside the flatMap and read by the filterNot after it; since both run eagerly
            // on lists, every cue sheet is parsed before any file is removed.
            val cueSheetSources = HashSet<File>()
            children.map { childFile ->
                when {
                    childFile.isDirectory -> LocalFile(childFile, null)
                    // Tags are read only when useMetadata is set and detectPlaylistType returns 0;
                    // those files become SourceFileEntry, and other files become plain FileEntry.
                    app.util5.AppUtils.detectPlaylistType(childFile) == 0 && useMetadata -> {
                        val tag = AudioTagCache.getTag(childFile.absolutePath)
                        SourceFileEntry(childFile, tag, null)
                    }
                    else -> FileEntry(childFile, null)
                }
            }.flatMap { allFile ->
                val cue = when {
                    // A tagged file carrying a non-empty embedded cuesheet is parsed as its own
                    // cue sheet.
                    allFile is SourceFileEntry && allFile.source.cuesheet.isNotEmpty() ->
                        CueSheet(allFile)
                    // kind 2 marks a cue sheet file
                    allFile is FileEntry && allFile.kind == 2 ->
                        CueSheet(allFile)
                    else -> null
                }
                if (cue != null) {
                    val album = cue.parse()
                    // Segment files are recorded for hiding only for standalone cue sheet files,
                    // not for sheets embedded in a tagged file.
                    if (cue.entry !is SourceFileEntry) {
                        album.cueSegments.forEach { segment: CueSegment ->
                            cueSheetSources.add(segment.file)
                        }
                    }
                    // Each cue track becomes a FileTrackEntry on the sheet's own file, so one
                    // sheet listing 12 tracks yields 12 entries in place of the single sheet
                    // entry.
                    album.getAllTracks().map { track: CueTrack ->
                        FileTrackEntry(allFile.file, track)
                    }
                } else {
                    listOf(allFile)
                }
            }.filterNot { it.file in cueSheetSources }.let {
                // Sorting runs after the cue expansion and filtering, passing the database and the
                // folder being listed to ItemSorter.
                ItemSorter.sortFiles(it, mode, desc, database, file).toMutableList()
            }
        }
    }

    /**
     * With a filter the album details keys are read and the modifier is fixed at 0; without one
     * the track list keys and their stored modifier are used. Default modes differ too: 4
     * filtered, 3 unfiltered.
     */
    fun trackList(filterQuery: String): QueryParams {
        val (mode, descending, modifier) = if (buildFilterQuery(filterQuery, BrowseFields.fieldNames).isNotEmpty()) {
            Triple(
                AppPreferences.sharedPreferences().getInt("albumDetailsState_sortMode", 4),
                AppPreferences.sharedPreferences().getBoolean("albumDetailsState_isDescending", false),
                0,
            )
        } else {
            Triple(
                AppPreferences.sharedPreferences().getInt("trackListState_sortMode", 3),
                AppPreferences.sharedPreferences().getBoolean("trackListState_isDescending", false),
                AppPreferences.sharedPreferences().getInt("trackListState_sortModifier", 0),
            )
        }
        val order = SortRules.trackSortRules(mode, modifier, descending)
        return buildList(filterQuery, BrowseFields.detailFields, order, null)
    }

    /* ### Shared query builder ### */

    fun buildList(
        filterQuery: String?,
        fields: List<NamedField>,
        sortFields: List<QueryOrderBy>,
        groupBy: QueryGroupBy?,
    ): QueryParams {
        // Build filter and extract playlist fields
        val (whereClause, playlistField) = if (filterQuery != null) {
            // Nothing is excluded here, so every well-formed field except offset becomes a clause,
            // including fields that cleanQuery strips elsewhere.
            val filters = parseFilters(filterQuery, emptyList())
            // Playlist URI clauses stay out of the where group because the playlist is handled
            // separately below.
            val where = filters.filter { MediaUtils.firstCondition(it)?.field != PlaylistFileColumn.URI }
            // Only the first playlist URI clause is kept, and only when the raw query mentions
            // that field name at all.
            val playlist = if (filterQuery.contains(PlaylistFileColumn.URI.fname)) {
                filters.filter { MediaUtils.firstCondition(it)?.field == PlaylistFileColumn.URI }.firstOrNull()
            } else {
                null
            }
            // The remaining clauses are joined with AND, even when the list is empty.
            QueryWhereGroup(where, "AND") to playlist
        } else {
            // A null filter selects through an EmptyProjection with no playlist and later gets
            // offset 0.
            EmptyProjection() to null
        }

        // Handle smart playlist paths
        if (filterQuery != null &&
            filterQuery.contains(PlaylistFileColumn.URI.fname) &&
            playlistField != null
        ) {
            val condition = MediaUtils.firstCondition(playlistField)
            // Only a String condition value is read as a playlist file path; a smart playlist
            // loaded from it builds the query, and this returns before the limit and offset below
            // are set here. A non-String value falls through to a plain query with no playlist
            // clause.
            if (condition?.value is String) {
                val playlistFile = File(condition.value)
                val smartPlaylist = SmartPlaylist()
                smartPlaylist.load(playlistFile)
                return smartPlaylist.buildQuery(fields, whereClause, sortFields, groupBy)
            }
        }

        // The offset comes from the raw query, so "a=1:offset=500" asks for the second block of
        // 500 rows.
        val offset = if (filterQuery != null) parseOffset(filterQuery) else 0

        // Each page is capped at 500 rows, starting at the parsed offset.
        return QueryParams(
            selectFields = fields,
            whereGroup = whereClause,
            orderBy = sortFields,
            groupBy = groupBy,
            limit = 500,
            offset = offset,
        )
    }

}
