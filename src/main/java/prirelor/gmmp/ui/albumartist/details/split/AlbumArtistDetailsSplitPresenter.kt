/*
 * Reuses the album artist details presenter, but its onViewReady skips the parent's version and,
 * only when a view exists, registers a StatusBarSplitBehavior for that view under the lifecycle
 * behavior key.
 */
package prirelor.gmmp.ui.albumartist.details.split

import android.content.Context
import android.os.Bundle
import prirelor.gmmp.ui.albumartist.details.AlbumArtistDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class AlbumArtistDetailsSplitPresenter(context: Context, bundle: Bundle) : AlbumArtistDetailsPresenter(context, bundle) {
  override fun onViewReady() {
    view?.let {
      addBehavior(
          LifecycleBehavior::class,
          StatusBarSplitBehavior(it)
      )
    }
  }
}
