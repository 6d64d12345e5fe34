/*
 * Selects, for each column class, the ordered joins to add, with each list built once and returned
 * as the same instance on every call. Several lists open with tracksByAlbumJoin, while the artist
 * search, artist, album artist and composer branches start from other joins.
 */
package query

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

object DependencyMapC : JoinProvider {
    private val firstPair = listOf(
        JoinDefinitions.artistAlbumsJoin,
        JoinDefinitions.artistsByTrackJoin,
    )

    private val firstSingle = listOf(
        JoinDefinitions.tracksByAlbumJoin,
        JoinDefinitions.artistTracksJoin,
    )

    private val secondPair = listOf(
        JoinDefinitions.albumArtistAlbumsByAlbumJoin,
        JoinDefinitions.albumArtistsJoin,
    )

    private val secondSingle = listOf(JoinDefinitions.albumArtistAlbumsByAlbumJoin)

    private val thirdPair = listOf(
        JoinDefinitions.composerAlbumsJoin,
        JoinDefinitions.composersByAlbumJoin,
    )

    private val thirdSingle = listOf(
        JoinDefinitions.tracksByAlbumJoin,
        JoinDefinitions.composerTracksJoin,
    )

    private val singleOther = listOf(JoinDefinitions.tracksByAlbumJoin)

    /**
     * pairGroup is tripleGroup without its last join. So GenreTracksColumn gets tracksByAlbumJoin
     * and genreTracksJoin, while GenreColumn also gets genresJoin after them.
     */
    private val pairGroup = listOf(
        JoinDefinitions.tracksByAlbumJoin,
        JoinDefinitions.genreTracksJoin,
    )

    private val tripleGroup = listOf(
        JoinDefinitions.tracksByAlbumJoin,
        JoinDefinitions.genreTracksJoin,
        JoinDefinitions.genresJoin,
    )

    /**
     * Exact KClass equality picks the branch, so unlisted classes, including subclasses of listed
     * ones, get the empty list. Example: AlbumArtistColumn yields only
     * albumArtistAlbumsByAlbumJoin, and ArtistColumn adds albumArtistsJoin after it.
     * ComposerColumn starts from composerAlbumsJoin, while ComposerTracksColumn starts from
     * tracksByAlbumJoin.
     */
    override fun getJoins(c: KClass<out NamedField>): List<Join> {
        return when (c) {
            ArtistSearchColumn::class -> firstPair
            ArtistTracksColumn::class -> firstSingle
            ArtistColumn::class -> secondPair
            AlbumArtistColumn::class -> secondSingle
            ComposerColumn::class -> thirdPair
            ComposerTracksColumn::class -> thirdSingle
            GenreColumn::class -> tripleGroup
            GenreTracksColumn::class -> pairGroup
            TrackColumn::class -> singleOther

            else -> emptyList()
        }
    }
}
