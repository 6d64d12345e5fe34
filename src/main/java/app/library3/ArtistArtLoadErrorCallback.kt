/*
 * Handles a failed artist-art load: the value must be a Throwable, which is logged against the
 * controller before the progress bar is hidden.
 */
package app.library3

import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import app.event.ProgressBarEvent
import app.util.AppUtils

class ArtistArtLoadErrorCallback<T : Any>(private val presenter: ArtistArtSelectorController): Consumer<T> {
	override fun accept(error: T) {
		AppUtils.logError(presenter, "ManualArtistArtSearch error", error as Throwable)
		EventBus.getDefault().post(ProgressBarEvent(false))
	}
}
