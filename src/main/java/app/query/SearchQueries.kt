package app.query

import app.coroutine.MediaUtils
import io.reactivex.rxjava3.core.Single
import prirelor.gmmp.data.database.GMDatabase
import query.Projection
import query.QueryBuilder
import query.QueryParams
import query.QueryWhereGroup

/**
 * The queries of the search screen, one per section type: 0 artists, 1 album artists, 2 albums,
 * 3 bookmarked tracks, 4 files by path, 5 genres, 6 folders by path, 7 playlists, 8 tracks by title,
 * album or artist, 9 composers, 10 years. Text is matched with LIKE, case-insensitively as SQLite
 * does for ASCII.
 */
object SearchQueries {

    /** The columns each section type matches the text against. */
    @JvmStatic
    fun searchColumns(type: Int): List<NamedField> = when (type) {
        0 -> listOf(ArtistSearchColumn.ARTIST)
        1 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
        2 -> listOf(AlbumColumn.ALBUM, AlbumArtistAliases.aliasedAlbumArtistField)
        3 -> listOf(TrackColumn.NAME)
        4, 6 -> listOf(TrackColumn.URI)
        5 -> listOf(GenreColumn.GENRE)
        7 -> listOf(PlaylistFileColumn.URI)
        8 -> listOf(TrackColumn.NAME, AlbumColumn.ALBUM, ArtistSearchColumn.ARTIST)
        9 -> listOf(ComposerColumn.COMPOSER)
        10 -> listOf(TrackColumn.YEAR)
        else -> emptyList()
    }

    /**
     * The LIKE patterns of [text] for a section type. Albums (2) and the keyword track search (8)
     * match every word on its own ("foo bar" gives "%foo%" and "%bar%"); folders (6) must match
     * inside one path segment ("%/%foo%bar%/%"); the other types keep the words in order
     * ("%foo%bar%").
     */
    @JvmStatic
    fun splitQuery(type: Int, text: String): List<String> {
        val words = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return when (type) {
            2, 8 -> words.map { "%$it%" }
            6 -> listOf("%/%${words.joinToString("%")}%/%")
            else -> listOf("%${words.joinToString("%")}%")
        }
    }

    /**
     * The conditions of a section query: with one column, each pattern must match it; with several,
     * each pattern must match at least one of them.
     */
    @JvmStatic
    fun buildConditions(type: Int, patterns: List<String>): List<Projection> {
        val columns = searchColumns(type)
        if (columns.isEmpty()) return emptyList()
        return patterns.map { pattern ->
            if (columns.size == 1) {
                MediaUtils.likeCondition(columns[0], pattern)
            } else {
                QueryWhereGroup(columns.map { MediaUtils.likeCondition(it, pattern) }, "OR")
            }
        }
    }

    /**
     * The rows of one section for [params] (columns, conditions, limit), read from [db] when
     * subscribed (bookmarks, folders and years have no query here and give no rows). [query] is the text searched for and whether it was typed with the focus (it
     * decides the limit the params already carry). A type without a query gives no rows.
     */
    @JvmStatic
    fun search(db: GMDatabase, type: Int, params: QueryParams, query: Pair<String, Boolean>): Single<List<Any?>> =
        Single.fromCallable<List<Any?>> {
            when (type) {
                0 -> db.artistDao().getAlbumsByQuery(params)
                1 -> db.artistDao().getSongs(params)
                2 -> db.albumDao().queryAlbums(params)
                4, 8 -> db.trackDao().getTrackIds(params)
                5 -> db.genreDao().getGenres(QueryBuilder.genresQuery(params))
                7 -> db.playlistDao().getPlaylistFiles(QueryBuilder.playlistFileQuery(params))
                9 -> db.composerDao().getTracks(QueryBuilder.composersQuery(params))
                else -> emptyList()
            }
        }
}
