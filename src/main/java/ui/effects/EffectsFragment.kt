/*
 * Once a view is set, attaches a menu lifecycle observer for the current media; pausing observers
 * releases that media's resources, both skipped when media is null.
 */
package ui.effects

import android.content.Context
import app.container.MenuLifecycleObserver
import app.contracts.ViewContract
import app.ui.base.HostedPresenter

class EffectsFragment(context: Context) : HostedPresenter<ViewContract>(context) {
    override fun onViewSet() {
        media?.let { attachPresenter(MenuLifecycleObserver::class, MenuLifecycleObserver(
            this,
            it,
            layoutResId
        )) } }

    override fun pauseObservers() {
        super.pauseObservers()
        media?.releaseResources()
    }
}
