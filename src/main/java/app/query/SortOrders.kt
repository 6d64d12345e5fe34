package app.query

import query.QueryOrderBy

/**
 * The sort modes of the library lists (the "xxxState_sortMode" preferences) and the columns each
 * orders by. One numbering serves every list: 0 album, 1 artist, 2 year, 3 title, 4 disc and
 * track number, 5 file path, 6 duration, 7 genre, 11 artist, 12 date added, 13 and 16 year,
 * 17 artist, 18 genre date added, 19 album date added, 20 artist date added, 22 rating,
 * 23 play count, 25 last played, 26 skip count, 27 composer, 28 composer date added, 29 album
 * artist, 31 date updated. A mode without columns leaves the list in the database's order.
 *
 * The sort modifier picks how names compare: 0 by the name itself, 1 by the sort tag (artist
 * sort, album sort, composer sort), 2 by the name without a leading "The" or "A".
 */
object SortOrders {

    /** The prefixes that modifier 2 ignores at the start of a name. */
    @JvmField
    val ignoredPrefixes: List<String> = listOf("The", "A")

    /** The columns that a sort mode orders by, before the modifier is applied. */
    @JvmStatic
    fun sortFields(mode: Int): List<NamedField> = when (mode) {
        0 -> listOf(AlbumColumn.ALBUM)
        1, 11, 17 -> listOf(ArtistSearchColumn.ARTIST)
        2 -> listOf(TrackColumn.YEAR)
        3 -> listOf(TrackColumn.NAME)
        4 -> listOf(TrackColumn.DISC_NO, TrackColumn.NUMBER)
        5 -> listOf(TrackColumn.URI)
        6 -> listOf(TrackColumn.DURATION)
        7 -> listOf(GenreColumn.GENRE)
        12 -> listOf(TrackColumn.DATE_ADDED)
        13, 16 -> listOf(AlbumColumn.YEAR)
        18 -> listOf(GenreColumn.DATE_ADDED)
        19 -> listOf(AlbumColumn.DATE_ADDED)
        20 -> listOf(ArtistSearchColumn.DATE_ADDED)
        22 -> listOf(TrackColumn.RATING)
        23 -> listOf(TrackColumn.PLAYCOUNT)
        25 -> listOf(TrackColumn.LAST_PLAYED)
        26 -> listOf(TrackColumn.SKIPCOUNT)
        27 -> listOf(ComposerColumn.COMPOSER)
        28 -> listOf(ComposerColumn.DATE_ADDED)
        29 -> listOf(AlbumArtistAliases.aliasedAlbumArtistField)
        31 -> listOf(TrackColumn.DATE_UPDATED)
        else -> emptyList()
    }

    /** The column a name is ordered by under a sort modifier; other columns stay as they are. */
    @JvmStatic
    fun toSortColumn(field: NamedField, modifier: Int): NamedField = when (modifier) {
        1 -> when (field) {
            AlbumColumn.ALBUM -> AlbumColumn.ALBUM_SORT
            ArtistSearchColumn.ARTIST -> ArtistSearchColumn.ARTIST_SORT
            ArtistColumn.ARTIST -> ArtistColumn.ARTIST_SORT
            ComposerColumn.COMPOSER -> ComposerColumn.COMPOSER_SORT
            AlbumArtistAliases.aliasedAlbumArtistField ->
                AliasedField(ArtistColumn.ARTIST_SORT, "albumartist_sort", "albumartists.artist_sort")
            else -> field
        }
        2 -> when (field) {
            AlbumColumn.ALBUM, ArtistSearchColumn.ARTIST, ArtistColumn.ARTIST, ComposerColumn.COMPOSER,
            GenreColumn.GENRE, TrackColumn.NAME, AlbumArtistAliases.aliasedAlbumArtistField ->
                IgnorePrefixField(field, ignoredPrefixes, null)
            else -> field
        }
        else -> field
    }

    /** The ORDER BY terms of a sort mode (null descending counts as ascending). */
    @JvmStatic
    fun create(mode: Int, modifier: Int, descending: Boolean?): List<QueryOrderBy> =
        sortFields(mode).map { QueryOrderBy(toSortColumn(it, modifier), descending == true) }

    /** Same as [create]. */
    @JvmStatic
    fun orderings(mode: Int, modifier: Int, descending: Boolean?): List<QueryOrderBy> =
        create(mode, modifier, descending)

    /** [create] for a track list (the same table as every list). */
    @JvmStatic
    fun trackSortRules(mode: Int, modifier: Int, descending: Boolean): List<QueryOrderBy> =
        create(mode, modifier, descending)

    /** [create] for an album list. */
    @JvmStatic
    fun albumSortRules(mode: Int, modifier: Int, descending: Boolean): List<QueryOrderBy> =
        create(mode, modifier, descending)

    /** [create] for an artist or album artist list. */
    @JvmStatic
    fun artistSortRules(mode: Int, modifier: Int, descending: Boolean): List<QueryOrderBy> =
        create(mode, modifier, descending)
}
