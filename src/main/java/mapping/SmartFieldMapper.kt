package mapping

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn

/**
 * The library column a smart playlist rule field (its index in the smart_fields list) reads.
 */
object SmartFieldMapper {
    @JvmStatic
    fun columnFor(field: Int): NamedField = when (field) {
        0 -> ArtistSearchColumn.ARTIST
        // Album artist: FieldRule swaps this for the aliased album artist field.
        1 -> ArtistColumn.ARTIST
        2 -> TrackColumn.NAME
        3 -> AlbumColumn.ALBUM
        4 -> GenreColumn.GENRE
        5 -> TrackColumn.URI
        6 -> TrackColumn.YEAR
        7 -> TrackColumn.DURATION
        8 -> TrackColumn.RATING
        9 -> TrackColumn.PLAYCOUNT
        10 -> TrackColumn.DATE_ADDED
        11 -> TrackColumn.LAST_PLAYED
        12 -> TrackColumn.NUMBER
        13 -> TrackColumn.DISC_NO
        14 -> ComposerColumn.COMPOSER
        15 -> TrackColumn.SKIPCOUNT
        // The id rules of the details screens (app.albums2.*IdQuery, paired with their columns in
        // MediaUtils): 101 album, 102 artist, 103 album artist, 104 genre, 105 composer.
        101 -> AlbumColumn.ID
        102 -> ArtistSearchColumn.ID
        103 -> ArtistColumn.ID
        104 -> GenreColumn.ID
        105 -> ComposerColumn.ID
        else -> throw IllegalArgumentException("Unknown smart playlist field $field")
    }
}
