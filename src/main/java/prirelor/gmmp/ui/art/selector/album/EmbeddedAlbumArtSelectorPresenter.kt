/*
 * Replaces the current-image entry with the track's embedded art, read from the file named by the
 * track_uri extra, when that file has album art; otherwise the list is left unchanged.
 */
package prirelor.gmmp.ui.art.selector.album

import android.content.Context
import android.os.Bundle
import i8.ArtImage
import i8.ArtListItem
import i9.MediaFiles
import java.io.File
import prirelor.gmmp.R

class EmbeddedAlbumArtSelectorPresenter(context: Context, extras: Bundle)
    : AlbumArtSelectorPresenter(context, extras) {
    override fun addCurrentImage(album: ArtImage) = with(model) {
        if (trackUri != null) {
            val metadata = MediaFiles.readMetadata(trackUri)
            if (metadata.hasAlbumArt()) {
                // Including the modification time makes the key change after the file is
                // rewritten.
                val imageUri = "EMB|$trackUri|${File(trackUri).lastModified()}"
                setArtList(listOf(ArtListItem(imageUri, getString(R.string.current_image))))
            }
        }
    }

    private val trackUri: String? = extras.getString("track_uri")
}
