/*
 * Supplies the presenter for container fragments, giving them the fragment_base layout and, on
 * initialisation, registering a MenuLifecycleObserver built from itself, its bound view and a
 * ConfigHolder. The nested Factory is the ViewModel that keeps this presenter across fragment
 * recreation.
 */
package app.contracts

import android.content.Context
import app.compat.ConfigHolder
import app.container.MenuLifecycleObserver
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import prirelor.gmmp.R

class ContainerViewModel(context: Context) : HostedPresenter<ViewContract>(context) {

    class Factory : PresenterViewModel<ContainerViewModel>() {
    }

    private val binder: ConfigHolder = ConfigHolder(2)

    override val layoutResId: Int = R.layout.fragment_base;

    override fun initialize() {
        super.initialize();

        val boundView: ViewContract? = this.view;
        // No observer is registered if initialize runs before a view has been set.
        if (boundView != null) {
            this.registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, boundView, this.binder))
        }
    }
}
