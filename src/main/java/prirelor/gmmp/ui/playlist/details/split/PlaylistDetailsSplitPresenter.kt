/*
 * Adapts the playlist details presenter to the split layout by attaching a split-aware status bar
 * behavior once the view is ready.
 */
package prirelor.gmmp.ui.playlist.details.split

import android.content.Context
import android.os.Bundle
import details.DetailsView
import prirelor.gmmp.ui.playlist.details.PlaylistDetailsPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.statusbar.StatusBarSplitBehavior

class PlaylistDetailsSplitPresenter(context: Context, savedState: Bundle?) : PlaylistDetailsPresenter(context, savedState)
{
	override fun onViewReady()
	{
		// With no view attached, no behavior is added.
		val lifecycleView: DetailsView = view ?: return

		addBehavior(LifecycleBehavior::class, StatusBarSplitBehavior(lifecycleView))
	}
}
