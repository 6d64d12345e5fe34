package ui.effects

import android.content.Context
import app.container.MenuLifecycleObserver
import app.ui.base.PresenterViewModel

class EffectsFragment(context: Context) : PresenterViewModel(context) {
    override fun onViewSet() {
        media?.let { attachPresenter(MenuLifecycleObserver::class, MenuLifecycleObserver(
            this,
            it,
            layoutResId
        )) } }

    override fun pauseObservers() {
        super.pauseObservers()
        // Media resources are released every time observers pause.
        media?.releaseResources()
    }
}
