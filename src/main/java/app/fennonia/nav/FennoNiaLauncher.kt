/*
 * Once a view is set, registers a PlaybackHandler built on that view under the InsertItemHandler
 * class key; with no view, nothing is registered.
 */
package app.fennonia.nav

import android.content.Context
import android.os.Bundle
import app.viewmodel.BaseAdViewModel as InsertItemHandler
import app.playback.PlaybackHandler
import app.ui.tracklist.MetadataPresenter

class FennoNiaLauncher(context: Context, bundle: Bundle) : MetadataPresenter(context, bundle) {

	override fun onViewSet() {
		view?.let {
			registerItem(InsertItemHandler::class, PlaybackHandler(it))
		}
	}
}
