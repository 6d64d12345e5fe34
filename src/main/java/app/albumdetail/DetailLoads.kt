package app.albumdetail

import app.media.Episode
import ui.detail.DetailPresenter

/**
 * Loads the header for [item]: its description is the album artist's artwork, which the header
 * draws when [showArt] is set; otherwise the plain header shows.
 */
fun DetailPresenter.dispatchLoad(item: Episode, showArt: Boolean) {
    val podcast = viewModel.podcast
    podcast.author = item.description
    updateHeader(podcast, showArt)
}
