package app.library3

import io.reactivex.rxjava3.functions.Consumer
import app.bus.EventPoster
import app.event.ProgressBarEvent
import app.util.AppUtils

class ArtistArtLoadErrorCallback<T>(private val presenter: ArtistArtSelectorController): Consumer<T> {
	override fun accept(error: T) {
		// A non-Throwable error fails this cast.
		AppUtils.logError(presenter, "ManualArtistArtSearch error", error as Throwable)
		// Hides the progress bar so it stops after a failed load.
		EventPoster.post(ProgressBarEvent(false))
	}
}
