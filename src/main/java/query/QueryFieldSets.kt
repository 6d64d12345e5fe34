/*
 * Maps each column class to the ordered joins a query needs to reach that column, and every list
 * starts from tracksByTrackJoin. The lists are built once when the object is created, so each call
 * for a known class returns the same shared instance. Classes not listed get a new empty list,
 * which means no joins. The matching uses exact class equality, so subclasses of listed classes
 * also fall through to the empty list.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.ComposerTrackColumn as DateColumn
import app.links.ArtistTrackColumn as FileColumn
import app.links.GenreTrackColumn as PlaylistColumn
import app.media.wrapInList
import kotlin.reflect.KClass

// Joins needed to query each column type
object QueryFieldSets : JoinProvider {

    val tracksOnly = wrapInList(JoinDefinitions.tracksByTrackJoin)
    val artistColumnFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.artistTracksJoin, JoinDefinitions.artistsJoin)
    val artistTrackFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.artistTracksJoin)
    val albumColumnFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.albumsJoin)
    /**
     * Album-artist columns are reached through the album-artist link table, without albumsJoin.
     */
    val albumArtistColumnFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.albumArtistAlbumsJoin, JoinDefinitions.albumArtistsJoin)
    val composerColumnFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.composerTracksJoin, JoinDefinitions.composersJoin)
    val composerTrackFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.composerTracksJoin)
    val genreColumnFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.genreTracksJoin, JoinDefinitions.genresJoin)
    val genreTrackFields = listOf(JoinDefinitions.tracksByTrackJoin, JoinDefinitions.genreTracksJoin)

    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            TrackColumn::class -> tracksOnly
            ArtistSearchColumn::class -> artistColumnFields
            ComposerColumn::class -> composerColumnFields
            AlbumColumn::class -> albumColumnFields
            GenreColumn::class -> genreColumnFields
            // FileColumn, PlaylistColumn and DateColumn are import aliases for the artist, genre
            // and composer track link columns, which need only the link join.
            FileColumn::class -> artistTrackFields
            PlaylistColumn::class -> genreTrackFields
            DateColumn::class -> composerTrackFields
            // ArtistColumn uses the album-artist path, while ArtistSearchColumn above uses the
            // track-artist path.
            ArtistColumn::class -> albumArtistColumnFields
            else -> listOf()
        }
    }
}
