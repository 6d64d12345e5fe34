/*
 * Looks up album artwork through the iTunes search service and expands each result into four size
 * variants by rewriting its URL. isAvailable only reports the context's availability flag. search
 * joins its terms with '+' and sends them through a Retrofit service built by ArtServices. It
 * labels each variant with a localized resolution string, or an empty label when resources are
 * missing. Any exception gives an empty list.
 */
package prirelor.gmmp.search.art.album.itunes

import core.AppContext
import albumart.search.AlbumArtSearch
import app.helpers.isAvailable
import app.helpers.LogTagged
import app.media.AlbumArt
import prirelor.gmmp.search.ArtServices
import app.logging.logError
import android.content.Context
import prirelor.gmmp.R

class ITunesAlbumArtSearch(private val context: Context) : AlbumArtSearch(), LogTagged {

    private val service = ArtServices.create(ArtServices.ITUNES, ITunesAlbumArtService::class.java)

    override fun isAvailable(): Boolean {
        return context.isAvailable
    }

    override fun search(vararg params: String): List<AlbumArt> {
        return try {
            // The call runs synchronously on the calling thread, and a null body gives an empty
            // list. Each result yields four entries in the order huge, large, medium, small, so
            // two results give eight.
            service.search(params.joinToString("+")).execute().body()?.let { response ->
                // iTunes artwork URLs carry their size; swap it for larger variants
                response.results?.mapNotNull { it.artworkUrl100 }
                    ?.map { url ->
                        arrayOf(
                            AlbumArt(url.replace("100x100bb", "10000x10000bb"),
                                AppContext.resources?.getString(R.string.search_resolution_huge) ?: ""),
                            AlbumArt(url.replace("100x100bb", "1000x1000bb"),
                                AppContext.resources?.getString(R.string.search_resolution_large) ?: ""),
                            AlbumArt(url.replace("100x100bb", "800x800bb"),
                                AppContext.resources?.getString(R.string.search_resolution_medium) ?: ""),
                            AlbumArt(url.replace("100x100bb", "600x600bb"),
                                AppContext.resources?.getString(R.string.search_resolution_small) ?: "")
                        )
                    }?.flatMap(Array<AlbumArt>::toList)
            } ?: emptyList()
        } catch (e: Exception) {
            logError(e.message, e)
            emptyList()
        }
    }

}
