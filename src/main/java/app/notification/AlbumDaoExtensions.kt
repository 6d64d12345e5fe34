package app.notification

import app.library.dao.AlbumDao
import app.media.Release
import app.query.AlbumColumn

/**
 * The album of the track with this id (its name, year and art), or null when the track has none.
 * The notification shows the album's art as its large icon.
 */
fun AlbumDao.getReleaseById(trackId: Long): Release? {
    // Mask 4 drops the album id filter, so the track id is the only condition.
    @Suppress("UNCHECKED_CAST")
    val albums = AlbumDao.observeAlbums(
        this,
        listOf(AlbumColumn.ALBUM, AlbumColumn.ART, AlbumColumn.YEAR),
        trackId, null, 4
    ).blockingFirst() as List<Release>
    return albums.firstOrNull()
}
