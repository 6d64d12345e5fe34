package miniplayerlarge

import android.content.Context
import app.container.MenuLifecycleObserver
import app.contract.MediaHostViews
import app.contract.MiniPlayerPresenter

/**
 * The mini player screen on a large screen, where the player is shown beside the content: the mini
 * player bar is hidden and only the menu of the content fragment is kept (no playing info, media
 * buttons or gestures are bound).
 */
class LargeScreenMiniPlayerPresenter(context: Context) : MiniPlayerPresenter(context) {
    override fun onViewSet() {
        val view = view ?: return
        view.hideGestureView()
        registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, MediaHostViews(view), model))
    }
}
