/*
 * Shows album details in the split layout and, once the view is ready, adds a lifecycle behavior
 * that manages the status bar for that view.
 */
package prirelor.gmmp.ui.album.details.split

import android.content.Context
import android.os.Bundle

import prirelor.gmmp.R
import prirelor.gmmp.ui.album.details.AlbumDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class AlbumDetailsSplitPresenter(context: Context, bundle: Bundle) : AlbumDetailsPresenter(context, bundle) {
  override val layoutId: Int get() {
    return R.layout.frag_album_details_split
  }

  override fun onViewReady() {
    super.onViewReady()
    (view
      ?: return)
        .let { addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(it)) }
  }

  override fun pauseBehaviors() {
    super.pauseBehaviors()
    // Restores the status bar after the base behaviors pause; skipped when no view is attached.
    view?.restoreStatusBar()
  }
}
