/*
 * Presenter for a `TitledScreen` view. It turns the optional "scrollable" argument into
 * `containerItem`, and registers menu, search, menu-lifecycle and backstack items when initialized
 * with a view. It hides progress on pause and refreshes an attached view on a true
 * `UpdateCacheEvent`.
 */
package app.screen

import app.backstack.BackstackStore
import app.menu.MenuUpdater
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.R
import search.SearchView2
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import f9.UpdateCacheEvent
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.container.MenuLifecycleObserver

open class ToolbarFragmentPresenter(context: Context,
                                    arguments: Bundle) : HostedPresenter<TitledScreen>(context) {

    class ViewModelState: PresenterViewModel<ToolbarFragmentPresenter>()

    val containerItem = ContainerItem()

    init {
        /**
         * When the key is absent, `containerItem` keeps its own default `enabled` value.
         */
        if (arguments.containsKey("scrollable")) {
            containerItem.enabled = arguments.getBoolean("scrollable")
        }
    }

    @LayoutRes
    override val layoutResId: Int = R.layout.fragment_drawer

    override fun pauseObservers() {
        super.pauseObservers()
        val view = this.view
        if (view != null) {
            view.hideProgress()
        }
    }

    override fun initialize() {
        super.initialize()
        val view = this.view
        if (view != null) {
            // Registration happens only if a view is present at initialization. The lifecycle
            // observer and the backstack item share the same `containerItem`.
            registerItem(BaseAdViewModel::class, MenuUpdater(this, view))
            registerItem(BaseAdViewModel::class, SearchView2(view))
            registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, view, containerItem))
            registerItem(BaseAdViewModel::class, BackstackStore(containerItem))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateCacheEvent) {
        // The refresh runs only when the flag is true and the view is present and not detached.
        if (event.bool as Boolean) {
            val view = this.view
            if (view != null) {
                if (!view.isDetached()) {
                    view.refresh()
                }
            }
        }
    }
}
