/*
 * Maps column classes to ordered join lists that all begin with tracksByAlbumTrackJoin.
 * TrackColumn gets only that join, and every other listed class adds one or two joins after it.
 * The lists are built once at object initialisation, and the same instance is returned on each
 * call.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapE : JoinProvider {
    private val singleOther = listOf(JoinDefinitions.tracksByAlbumTrackJoin)

    private val firstTriple = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.artistTracksJoin,
        JoinDefinitions.artistsJoin,
    )

    private val firstPair = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.artistTracksJoin,
    )

    private val secondPair = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.albumsJoin,
    )

    private val thirdTriple = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.composerTracksJoin,
        JoinDefinitions.composersJoin,
    )

    private val thirdPair = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.composerTracksJoin,
    )

    private val fourthTriple = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    private val fourthPair = listOf(
        JoinDefinitions.tracksByAlbumTrackJoin,
        JoinDefinitions.genreTracksJoin,
    )

    /**
     * Example: GenreColumn yields tracksByAlbumTrackJoin, genreTracksJoin and genresJoin, while
     * GenreTracksColumn stops after genreTracksJoin. AlbumColumn adds only albumsJoin. Branches
     * match by exact KClass equality, so unlisted classes and subclasses of listed ones get the
     * empty list.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            TrackColumn::class -> singleOther
            ArtistSearchColumn::class -> firstTriple
            AlbumColumn::class -> secondPair
            ComposerColumn::class -> thirdTriple
            GenreColumn::class -> fourthTriple
            ArtistTracksColumn::class -> firstPair
            GenreTracksColumn::class -> fourthPair
            ComposerTracksColumn::class -> thirdPair

            else -> emptyList()
        }
    }
}
