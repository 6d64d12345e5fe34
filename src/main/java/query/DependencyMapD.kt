/*
 * Returns, per column class, the joins to add, all starting from artistTracksByArtistJoin. Every
 * list longer than one join continues with tracksJoin and then the joins for the requested column.
 * Each list is built once and shared across calls.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapD : JoinProvider {
    private val firstGroup = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    private val firstPair = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
    )

    private val firstSingle = listOf(JoinDefinitions.artistTracksByArtistJoin)

    /**
     * secondPair holds four joins. ArtistColumn gets the shared two, followed by
     * albumArtistAlbumsJoin and then albumArtistsJoin.
     */
    private val secondPair = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.albumArtistAlbumsJoin,
        JoinDefinitions.albumArtistsJoin,
    )

    private val thirdPair = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.albumsJoin,
    )

    private val fourthQuad = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.composerTracksJoin,
        JoinDefinitions.composersJoin,
    )

    private val thirdTriple = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.composerTracksJoin,
    )

    private val secondTriple = listOf(
        JoinDefinitions.artistTracksByArtistJoin,
        JoinDefinitions.tracksJoin,
        JoinDefinitions.genreTracksJoin,
    )

    /**
     * Example: ComposerColumn yields four joins, and ComposerTracksColumn the first three of them,
     * stopping before composersJoin. TrackColumn keeps only the shared two. A class not listed,
     * compared by exact KClass equality, gets the empty list.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            GenreColumn::class -> firstGroup
            TrackColumn::class -> firstPair

            // Both column classes share firstSingle, so they receive the same list instance,
            // holding only artistTracksByArtistJoin.
            ArtistSearchColumn::class,
            ArtistTracksColumn::class -> firstSingle

            ArtistColumn::class -> secondPair
            AlbumColumn::class -> thirdPair
            ComposerColumn::class -> fourthQuad
            ComposerTracksColumn::class -> thirdTriple
            GenreTracksColumn::class -> secondTriple

            else -> emptyList()
        }
    }
}
