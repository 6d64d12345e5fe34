package app.player.ui

import app.info.view.TrackMetadata
import prirelor.gmmp.ui.shared.view.CustomMetadataView

/**
 * Shows [metadata] in the rows the view has, one value a row: the title, then the artist, then
 * the album; rows beyond those are emptied.
 */
fun CustomMetadataView.setMetadata(metadata: TrackMetadata) {
    val values = listOf<CharSequence>(metadata.getTitle(), metadata.getArtist(), metadata.getAlbum())
    for (row in 0 until metadataViews.size) {
        setRowText(row, arrayOf(values.getOrElse(row) { "" }))
    }
}
