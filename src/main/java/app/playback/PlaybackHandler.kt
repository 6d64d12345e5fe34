package app.playback

import androidx.lifecycle.LifecycleOwner
import app.event.CurrentTrackEvent
import app.ui.base.ScreenHost
import app.viewmodel.BaseAdViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The playback behaviour a screen registers once its view is set: while the screen is started it
 * follows the playing track (the sticky CurrentTrackEvent) and refreshes the screen when another
 * track starts, so what the screen shows about the playing track stays current. Refresh-only
 * events (same track, new details) and a detached screen are skipped.
 */
class PlaybackHandler(val view: ScreenHost) : BaseAdViewModel() {

    /** The track the screen was last refreshed for; null until the first event. */
    private var lastTrack: Any? = null

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        super.onStop(owner)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: CurrentTrackEvent) {
        if (event.refreshOnly || event.currentTrack == lastTrack) return
        // The first (sticky) event only records the track the screen was built with.
        val first = lastTrack == null
        lastTrack = event.currentTrack
        if (!first && !view.isDetached) {
            view.refreshContent()
        }
    }
}
