/*
 * Maps a column class to the ordered list of Join definitions it needs, answering the JoinProvider
 * contract. Every non-empty list starts with albumArtistAlbumsByArtistJoin. All but the two
 * single-join lists follow it with tracksByAlbumArtistJoin, then add the joins for the requested
 * column. The lists are built once when the object is initialised, so each call for the same class
 * returns the same list instance.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.AlbumArtistAlbumColumn as AlbumArtistColumn
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapA : JoinProvider {
    /**
     * For a link column, the list is the one for its target column minus the last join. For
     * example, firstGroup puts genreTracksJoin before genresJoin, and fifthTriple stops after
     * genreTracksJoin. The artist and composer groups follow the same pattern.
     */
    private val firstGroup = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    private val secondGroup = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.artistTracksJoin,
        JoinDefinitions.artistsJoin,
    )

    private val firstPair = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
    )

    /**
     * firstSingle and secondSingle hold the same one join but are separate list objects, so they
     * can be changed apart.
     */
    private val firstSingle = listOf(JoinDefinitions.albumArtistAlbumsByArtistJoin)

    private val secondTriple = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.artistTracksJoin,
    )

    private val thirdPair = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.albumsJoin,
    )

    private val thirdGroup = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.composerTracksJoin,
        JoinDefinitions.composersJoin,
    )

    private val fourthTriple = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.composerTracksJoin,
    )

    private val fifthTriple = listOf(
        JoinDefinitions.albumArtistAlbumsByArtistJoin,
        JoinDefinitions.tracksByAlbumArtistJoin,
        JoinDefinitions.genreTracksJoin,
    )

    private val secondSingle = listOf(JoinDefinitions.albumArtistAlbumsByArtistJoin)

    /**
     * Matching uses KClass equality, so only the exact classes listed hit a branch; a subclass of
     * one of them falls through to the empty list. Example: ArtistColumn yields one join, while
     * ArtistSearchColumn yields four, ending in artistTracksJoin and artistsJoin.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> =
        when (c) {
            GenreColumn::class -> firstGroup
            ArtistSearchColumn::class -> secondGroup
            TrackColumn::class -> firstPair
            ArtistColumn::class -> firstSingle
            ArtistTracksColumn::class -> secondTriple
            AlbumColumn::class -> thirdPair
            ComposerColumn::class -> thirdGroup
            ComposerTracksColumn::class -> fourthTriple
            GenreTracksColumn::class -> fifthTriple
            AlbumArtistColumn::class -> secondSingle

            else -> emptyList()
        }
}
