/*
 * Holds an album lookup result: the primary and alternate keys, their cache forms, and an album
 * entity that may be null.
 */
package app.scanner2

import data.model.Album

data class ScannerFindAlbumResult(
    val albumKey: String,
    val altAlbumKey: String,
    val cacheAlbumKey: String,
    val cacheAltAlbumKey: String,
    val albumEntity: Album?,
)
