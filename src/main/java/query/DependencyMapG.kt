/*
 * Maps column classes to ordered joins that all begin with genreTracksByGenreJoin.
 * GenreTracksColumn gets that join alone, and every other listed class continues with
 * tracksOfArtistJoin and then its own joins. Lists are created once, and each call hands back the
 * same instance.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapG : JoinProvider {
    private val firstPair = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
    )

    private val firstQuad = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.artistTracksJoin,
        JoinDefinitions.artistsJoin,
    )

    private val firstTriple = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.artistTracksJoin,
    )

    /**
     * secondQuad ends with albumArtistAlbumsJoin and then albumArtistsJoin, after the shared two
     * joins.
     */
    private val secondQuad = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.albumArtistAlbumsJoin,
        JoinDefinitions.albumArtistsJoin,
    )

    private val secondPairOther = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.albumsJoin,
    )

    private val thirdQuad = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.composerTracksJoin,
        JoinDefinitions.composersJoin,
    )

    private val thirdTriple = listOf(
        JoinDefinitions.genreTracksByGenreJoin,
        JoinDefinitions.tracksOfArtistJoin,
        JoinDefinitions.composerTracksJoin,
    )

    private val singleOther = listOf(JoinDefinitions.genreTracksByGenreJoin)

    /**
     * Example: ComposerColumn yields genreTracksByGenreJoin, tracksOfArtistJoin,
     * composerTracksJoin and composersJoin. ComposerTracksColumn stops before composersJoin, and
     * TrackColumn keeps only the first two. Matching uses exact KClass equality, so unlisted
     * classes, including subclasses of listed ones, get the empty list.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            TrackColumn::class -> firstPair
            ArtistSearchColumn::class -> firstQuad
            ArtistTracksColumn::class -> firstTriple
            ArtistColumn::class -> secondQuad
            AlbumColumn::class -> secondPairOther
            ComposerColumn::class -> thirdQuad
            ComposerTracksColumn::class -> thirdTriple
            GenreTracksColumn::class -> singleOther

            else -> emptyList()
        }
    }
}
