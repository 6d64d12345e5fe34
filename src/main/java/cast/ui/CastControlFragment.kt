package cast.ui

import android.content.Context
import app.viewmodel.BaseAdViewModel
import app.container.MenuLifecycleObserver
import app.menu.MenuUpdater
import app.miniplayer.MiniPlayerController
import app.playback.PlaybackHandler

class CastControlFragment(context: Context) : MiniPlayerController(context) {
    override fun onViewSet() {
        // Nothing is registered while the view is null, so a later view set is needed to
        // attach these items.
        view?.let {
            registerItem(BaseAdViewModel::class, MenuUpdater(this, it))
            registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, it, settings))
            registerItem(BaseAdViewModel::class, PlaybackHandler(it))
        }
    }

    override fun pauseObservers() {
        // The base class pauses its observers before the player itself is paused.
        super.pauseObservers()
        view?.hideGestureView()
    }
}
