/*
 * Specializes the album-detail presenter around state.hasHeader(). With a header it uses the
 * compact layout and a CompactPresenter as the filter handler; without one it uses the regular
 * layout and a CategoryPresenter. A PlaybackHandler is registered once the view is set.
 */
package app.screens

import app.playback.PlaybackHandler
import app.viewmodel.BaseAdViewModel as AdView
import app.albumdetail.AlbumDetailFragment as AlbumDetailPresenter
import ui.detail.AlbumArtPresenter
import ui.detail.DetailPresenter as CategoryPresenter
import ui.detail.CompactPresenter

import android.content.Context
import android.os.Bundle

import prirelor.gmmp.R

class ScreenController(
  context: Context,
  bundle: Bundle
) : AlbumDetailPresenter(context, bundle) {

  override val layoutResId: Int
    get() = if (state.hasHeader()) {
      R.layout.folder_content_compact
    } else {
      R.layout.folder_content
    }

  override fun onViewSet() {
    view?.let {
      registerItem(AdView::class, PlaybackHandler(it))
    }
  }

  override val filterMenuHelper: CategoryPresenter? get() {
    return if (state.hasHeader()) {
      findHandler(AdView::class, CompactPresenter::class)
    } else {
      findHandler(AdView::class, CategoryPresenter::class)
    }
  }

  override fun setupMenu() {
    super.setupMenu()
    view?.let { v ->
      state.let { s ->
        if (s.hasHeader()) {
          // In the header case, after the base menu setup, the AlbumArtPresenter handlers are
          // replaced by a CompactPresenter, which filterMenuHelper then finds.
          removeHandlers(AdView::class, AlbumArtPresenter::class)
          registerItem(AdView::class, CompactPresenter(v, s, active))
        }
      }
    }
  }
}
