/*
 * Returns, per column class, the one or two joins to add, with no shared leading join. Each list
 * is built once and the same instance is handed back on every call.
 */
package query

import app.query.AlbumColumn
import app.query.ArtistColumn
import app.query.ArtistSearchColumn
import app.query.ComposerColumn
import app.query.GenreColumn
import app.query.NamedField
import app.links.ArtistTrackColumn as ArtistTracksColumn
import app.links.ComposerTrackColumn as ComposerTracksColumn
import app.links.GenreTrackColumn as GenreTracksColumn
import kotlin.reflect.KClass

object DependencyMapB : JoinProvider {
    private val firstPair = listOf(
        JoinDefinitions.artistTracksJoin,
        JoinDefinitions.artistsJoin,
    )

    private val firstSingle = listOf(JoinDefinitions.artistTracksJoin)

    private val secondPair = listOf(
        JoinDefinitions.albumArtistAlbumsJoin,
        JoinDefinitions.albumArtistsJoin,
    )

    private val secondSingle = listOf(JoinDefinitions.albumsJoin)

    private val thirdPair = listOf(
        JoinDefinitions.composerTracksJoin,
        JoinDefinitions.composersJoin,
    )

    private val thirdSingle = listOf(JoinDefinitions.composerTracksJoin)

    private val fourthPair = listOf(
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    private val fourthSingle = listOf(JoinDefinitions.genreTracksJoin)

    /**
     * Each pair is a link join followed by its target join, and the matching link column gets just
     * the link join. GenreColumn yields genreTracksJoin then genresJoin, and GenreTracksColumn
     * gets only genreTracksJoin. ArtistColumn uses the album-artist pair, and AlbumColumn gets
     * only albumsJoin. Any class not listed, compared by exact KClass equality, gets the empty
     * list.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            ArtistSearchColumn::class -> firstPair
            ArtistTracksColumn::class -> firstSingle
            ArtistColumn::class -> secondPair
            AlbumColumn::class -> secondSingle
            ComposerColumn::class -> thirdPair
            ComposerTracksColumn::class -> thirdSingle
            GenreColumn::class -> fourthPair
            GenreTracksColumn::class -> fourthSingle

            else -> emptyList()
        }
    }
}
