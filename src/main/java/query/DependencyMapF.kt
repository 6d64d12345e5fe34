/*
 * Supplies, for each column class, joins that all start with composerTracksByComposerJoin. Every
 * list except the one for ComposerTracksColumn continues with tracksOfComposerJoin before adding
 * joins for the requested column. Each list is built once and returned as the same instance on
 * every call.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.GenreColumn
import app.query.NamedField
import app.query.TrackColumn
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapF : JoinProvider {
    private val firstGroup = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    private val firstPair = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
    )

    private val firstSingle = listOf(JoinDefinitions.composerTracksByComposerJoin)

    /**
     * secondTriple holds four joins, ending with artistTracksJoin then artistsJoin. thirdTriple is
     * the same list without artistsJoin.
     */
    private val secondTriple = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.artistTracksJoin,
        JoinDefinitions.artistsJoin,
    )

    private val thirdTriple = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.artistTracksJoin,
    )

    private val fourthQuad = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.albumArtistAlbumsJoin,
        JoinDefinitions.albumArtistsJoin,
    )

    private val secondPairOther = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.albumsJoin,
    )

    private val tripleOther = listOf(
        JoinDefinitions.composerTracksByComposerJoin,
        JoinDefinitions.tracksOfComposerJoin,
        JoinDefinitions.genreTracksJoin,
    )

    /**
     * Example: ArtistSearchColumn yields four joins and ArtistTracksColumn the first three.
     * ArtistColumn swaps the last two for albumArtistAlbumsJoin and albumArtistsJoin.
     * ComposerTracksColumn gets only the first join. Branches match by exact KClass equality, and
     * unlisted classes get the empty list.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            GenreColumn::class -> firstGroup
            TrackColumn::class -> firstPair
            ArtistSearchColumn::class -> secondTriple
            ArtistTracksColumn::class -> thirdTriple
            ArtistColumn::class -> fourthQuad
            AlbumColumn::class -> secondPairOther
            ComposerTracksColumn::class -> firstSingle
            GenreTracksColumn::class -> tripleOther

            else -> emptyList()
        }
    }
}
