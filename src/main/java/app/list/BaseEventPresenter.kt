/*
 * Generic presenter base that wires a section view model to a grid screen: subclasses supply the
 * view model, a reload routine and lifecycle bindings, and this class decides when they run.
 * bindObservers loads data and then derives decorations, and onCreate hands the lifecycle to
 * bindLifecycle. onStart subscribes to event and page streams scoped to the lifecycle and sets up
 * the adapter for the current page. Page changes and refresh events both lead to
 * dispatchCurrentPage, and an AdStatusChangedEvent on the main thread reloads the ad placement,
 * the view and the data.
 */
package app.list

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.ads.view.AdPlacementView
import app.viewmodel.BaseAdViewModel
import app.event.AdStatusChangedEvent
import app.grid.GridScreen
import app.rx.autoDisposeIn
import app.rx.subscribeObservable
import app.ui.base.BasePresenter
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseEventPresenter<T, U : SectionModel<T>>(context: Context)
    : BasePresenter<SectionView<T>>(context) {

    abstract val viewModel: U

    abstract fun bindLifecycle(lifecycleOwner: LifecycleOwner)
    abstract fun reloadData()

    /**
     * prepareLoad runs before reloadData so subclass setup is in place, and decorations are
     * computed only after reloadData has run.
     */
    override fun bindObservers(lifecycleOwner: LifecycleOwner) {
        super.bindObservers(lifecycleOwner)
        prepareLoad()
        reloadData()

        viewModel.decorations = viewModel.flatten()
    }

    override fun onViewSet() {
        setupView(view as GridScreen?, viewModel.createDefaultConfig())
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        // The screen's behaviours (scroll state, grid refresh ...) observe its lifecycle.
        super.onCreate(lifecycleOwner)
        bindLifecycle(lifecycleOwner)
    }

    open fun prepareLoad() {

    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        with(viewModel) {
            // Subscriptions made in onStart with this provider are disposed at the matching
            // ON_STOP event, so nothing here has to dispose them by hand.
            val scope = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

            eventState().primaryEvents().autoDisposeIn(scope)
                    .subscribeObservable { it.action?.runAction(this@BaseEventPresenter) }

            eventState().secondaryEvents().autoDisposeIn(scope)
                    .subscribeObservable { it.action?.runAction(view, this@BaseEventPresenter) }

            pageState().refreshEvents().autoDisposeIn(scope)
                    .subscribeObservable {
                        dispatchCurrentPage()
                    }

            pageState().currentPage().autoDisposeIn(scope)
                    .subscribeObservable {
                        dispatchCurrentPage()
                    }

            // When the view model reports that its items differ, they are cleared and reloaded
            // before the adapter is built.
            if (!hasSameItems()) {
                viewModel.items = null
                reloadData()
            }

            // Both the page index and the section lookup read currentPage().value, which must be
            // non-null here or the !! throws.
            view?.setupAdapter(pageState().currentPage().value!!, sectionItems[pageState().currentPage().value])
        }
    }

    /**
     * Re-runs prepareLoad, then pushes the current page's section items to the view with the
     * current view mode; nothing is sent if there is no view or that page has no items.
     */
    fun dispatchCurrentPage() {
        prepareLoad()

        viewModel.let {
            val index = it.pageState().currentPage().value!!
            view?.let { view ->
                it.sectionItems[index]?.let { tracks ->
                    view.onRangeChanged(index, it.viewModeState.mode, tracks)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(adStatusChangedEvent: AdStatusChangedEvent) {
        // The event is ignored until the view is ready; then the ad placement reloads, items are
        // cleared and reloaded, and bindLifecycle runs again if a lifecycle owner is still
        // attached.
        if (isViewReady(view as GridScreen?)) {
            getBehavior(BaseAdViewModel::class, AdPlacementView::class)?.loadPlacement()
            view?.reload()

            viewModel.items = null
            reloadData()
            lifecycleOwner?.let {
                bindLifecycle(it)
            }
        }
    }
}
