/*
 * Adapts the album details screen for the drawer host by adding a PlaybackHandler once the view
 * exists and, when menus are set up, a metadata page chosen by CompactMode. The layout, the page
 * class that is registered and the class that playbackView looks up all come from separate
 * CompactMode.isEnabled() calls. They agree only while that call keeps returning the same value.
 */
package app.drawer


import prirelor.gmmp.R
import android.content.Context
import android.os.Bundle
import app.album.details.AlbumDetailsFragment2
import app.album.details.AlbumDetailsPresenter
import app.detail.ArtworkPresenter
import app.detail.DetailPresenter
import app.playback.PlaybackHandler
import app.viewmodel.BaseAdViewModel

class DrawerFragment(context: Context, bundle: Bundle) : AlbumDetailsFragment2(context, bundle) {
    override fun onViewSet() {
        super.onViewSet()

        // When the fragment has no view yet, nothing is registered.
        view
            ?.let { mediaListView ->
                registerItem(BaseAdViewModel::class, PlaybackHandler(mediaListView))
            }
    }

    override fun setupMenus(presenter: AlbumDetailsPresenter) {
        super.setupMenus(presenter)

        view
            ?.let { mediaListView ->
                val albumArt = if (CompactMode.isEnabled()) {
                    // Handlers are removed before the new page is built, so registerItem at the
                    // end of this block leaves this page under BaseAdViewModel.
                    removeHandlers(BaseAdViewModel::class, ArtworkPresenter::class)
                    MetadataPage(
                        mediaListView,
                        presenter,
                        isLandscape,
                        aspectRatio
                    )
                } else {
                    removeHandlers(BaseAdViewModel::class, DetailPresenter::class)
                    ZeroMarginMetadataPage(
                        mediaListView,
                        presenter,
                        isLandscape,
                        aspectRatio
                    )
                }
                registerItem(BaseAdViewModel::class, albumArt)
            }
    }

    override val layoutResId: Int get() =
        if (CompactMode.isEnabled())
            R.layout.fragment_album_details_compact
        else
            R.layout.fragment_album_details

    /**
     * Looks up the class that setupMenus registered for the current mode. The result may be null,
     * for example before setupMenus has run.
     */
    override val playbackView: DetailPresenter? get() =
        findHandler(
            BaseAdViewModel::class,
            (if (CompactMode.isEnabled()) MetadataPage::class else ZeroMarginMetadataPage::class)
        )
}
