/*
 * Base presenter for paged lists whose rows come from an RxJava stream of PagedList held on the
 * data source. configureViewModel builds that stream, and subscribeToTransition subscribes to it
 * and pushes each page to the view. While the presenter is started, reloadList clears and
 * resubscribes whenever the sort, grid size or filters change. unbindObservers saves the last
 * loaded key and drops the stream, so the next onStart rebuilds it and the new list begins at that
 * key. The span count is recomputed from the view mode before each page is shown.
 */
package app.ui.presenter

import app.ads.view.AdPlacementView
import app.viewmodel.BaseAdViewModel
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.ui.base.BasePresenter
import settings.AppPreferences as Settings
import app.event.AdStatusChangedEvent
import app.ui.filter.FilterStateStore as FilterSource
import app.widgets.ListItem as MetadataModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import misc.AppCallbacks
import app.lambda.AlbumTagLambda
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.helpers.ObservableUtils as RxUtils
import app.helpers.LiveDataFlows as ScopeUtils
import java.util.Arrays
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class ListPresenter<T2, T3 : BaseDataSource<T2>>(context: Context)
    : BasePresenter<ListView<T2>>(context) {

    companion object {
        @JvmStatic
        fun <T> configureViewModel(presenter: ListPresenter<T, *>, factory: DataSource.Factory<Int, T>): Unit {
            val config = PagedList.Config.Builder()
                .setPageSize(250)
                .setInitialLoadSizeHint(1000)
                .setPrefetchDistance(250)
                .build()
            val dataSource = presenter.getViewModel()
            val pagedListBuilder = RxPagedListBuilder(factory, config)
                .setFetchScheduler(Schedulers.io())
                .setNotifyScheduler(AndroidSchedulers.mainThread())
            pagedListBuilder.setInitialLoadKey(presenter.getViewModel().pendingPosition)
            @Suppress("UNCHECKED_CAST")
            (dataSource as BaseDataSource<T>).dataFlow = pagedListBuilder.buildObservable()
        }
    }

    /**
     * By default the whole line is parsed into a single model.
     */
    open fun createMetadataModels(line: String): List<MetadataModel> {
        val model = MetadataModel(0)
        model.parse(line, false)
        return listOf(model)
    }

    abstract fun getViewModel(): T3

    abstract fun prepareLoad()

    abstract fun onReset()

    override fun onViewSet() {
        applyAction(view)
    }

    fun reloadList(owner: LifecycleOwner) {
        val pagedList = getViewModel().data
        // The view list is reset only when pagedList.size is above 200. Smaller lists are just
        // replaced by setCursorData.
        if (pagedList != null && pagedList.size > 200) {
            view?.clearListener()
        }
        // Clearing comes before resubscribing, so the old stream is gone when
        // subscribeToTransition runs.
        clearState()
        subscribeToTransition(owner)
    }

    fun clearState() {
        val dataSource = getViewModel()
        // With the stream null, subscribeToTransition subscribes nothing until a new stream is
        // set.
        dataSource.dataFlow = null
        onReset()
    }

    open fun onPageChanged(owner: LifecycleOwner) {
    }

    abstract fun showMetadata(list: List<MetadataModel>)

    final override fun resumeObservers() {
        super.resumeObservers()

        getViewModel().subscriptions.clear()
    }

    open fun subscribeToTransition(owner: LifecycleOwner) {
        getViewModel().run {
            // Only one page subscription is kept at a time; the old one is cleared first.
            subscriptions.clear()

            dataFlow?.also {
                var obs = it.distinctUntilChanged().subscribeOn(Schedulers.io())

                // With transition animations on, which is the default, each page arrives 275 ms
                // late.
                if (Settings.getPreferences().getBoolean("uiSettings_transitionAnimations", true)) {
                    obs = obs.delay(275L, TimeUnit.MILLISECONDS)
                }

                subscriptions.add(RxUtils.subscribeObserver(obs.observeOn(AndroidSchedulers.mainThread())) { loaded ->
                    loaded as PagedList<T2>
                    // The page is stored before the view is updated, so bindLifecycle and the ad
                    // event handler can show it again later.
                    data = loaded
                    onLayoutReset()
                    view?.run {
                        setCursorData(loaded)
                        setPageSpanCount(gridState.spanCount)
                    }
                })
            }
        }
    }

    final override fun isBrowsable(): Boolean {
        // For example, mode 12 is not excluded and is browsable, while modes 5 and 23 are not.
        val index: Int = getViewModel().viewModeState.viewMode.value
        // These page indices are excluded.
        val excluded = when (index) {
            in 0..9, 18, 19, in 22..25 -> true
            else -> false
        }
        return !excluded
    }

    override fun onStart(owner: LifecycleOwner) {
        val dataSource = getViewModel()
        val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        RxUtils.subscribeWith(ScopeUtils.bindToScope(dataSource.sortState.changes, scope),
                { reloadList(owner) })
        // skip(1) drops the first emission, so only later grid size changes reload the list.
        RxUtils.subscribeWith(ScopeUtils.bindToScope(dataSource.viewModeState.viewGridSize.asObservable().skip(1), scope),
                { reloadList(owner) })
        // Later mode changes only refresh the current group instead of rebuilding the list.
        RxUtils.subscribeWith(ScopeUtils.bindToScope(dataSource.viewModeState.viewMode.asObservable().skip(1), scope),
                { refreshCurrentItem() })
        // Without skip, onPageChanged also runs for the first emitted mode.
        RxUtils.subscribeWith(ScopeUtils.bindToScope(dataSource.viewModeState.viewMode, scope),
                { onPageChanged(owner) })
        // Filter changes are watched only when a filter store is set.
        if (dataSource.menuFilters !== FilterSource.NO_FILTER) {
            RxUtils.subscribeWith(ScopeUtils.bindToScope(
                    dataSource.menuFilters.value.value,
                    scope),
                    { reloadList(owner) })
        }

        // Rebuilds when the stream was dropped, as unbindObservers does, or when the sorts
        // recorded at binding no longer match a fresh buildSorts. Arrays.equals compares them
        // element by element and in order.
        if (dataSource.dataFlow == null ||
                !Arrays.equals(dataSource.sorts.toTypedArray(), dataSource.buildSorts().toTypedArray())) {
            clearState()
        }
        // A model picked while the list was in the back history rebuilds its lines and reloads
        // (after the rebuild above, which would clear the lines it sets).
        RxUtils.subscribeWith(ScopeUtils.bindToScope(dataSource.currentMetadataModel, scope),
                AlbumTagLambda(4, this, owner))

        view?.setItems(dataSource.viewModeState.viewMode.value, dataSource.groups[dataSource.viewModeState.viewMode.value])
    }

    open fun onPrepareViewModel() {
    }

    /** List-style modes use one span; the others use the grid size, so a grid size of 3 gives 3 columns. */
    override fun onLayoutReset() {
        val dataSource = getViewModel()
        // For example, mode 12 with a grid size of 4 gives 4 spans, while mode 14 gives 1 whatever
        // the size.
        dataSource.gridState.spanCount = when (dataSource.viewModeState.viewMode.value) {
            0, 1, 4, 5, 6, 7, 10, 11, 14, 15, 18, 19, 20, 21, 22, 24, 25 -> 1
            else -> dataSource.viewModeState.viewGridSize.value
        }
    }

    fun refreshCurrentItem() {
        onPrepareViewModel()
        onLayoutReset()

        val currentItem: Int = getViewModel().viewModeState.viewMode.value
        val view = view
        val item = getViewModel().groups[currentItem]

        // Nothing is refreshed without a view or a group for the current mode.
        if (view != null && item != null) {
            view.run {
                refreshRange(currentItem, getViewModel().gridState.spanCount, item)
            }
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // Order matters: loading is prepared and the view model set up before onReset, and the
        // sorts are recorded last as the baseline onStart compares against.
        prepareLoad()

        super.bindObservers(owner)

        onPrepareViewModel()

        onReset()

        val dataSource = getViewModel()

        dataSource.sorts = getViewModel().buildSorts()
    }

    open fun bindLifecycle(owner: LifecycleOwner) {
        // A page that is already loaded is shown at once, before any new emission.
        getViewModel().data?.let { pagedList ->
            onLayoutReset()
            view?.run {
                setCursorData(pagedList)
                setPageSpanCount(getViewModel().gridState.spanCount)
            }
        }

        RxUtils.subscribeWith(
                ScopeUtils.bindTo(getViewModel().menuFilters.value.value, owner),
                { reloadList(owner) })
    }

    final override fun unbindObservers(owner: LifecycleOwner) {
        val dataSource = getViewModel()

        dataSource.subscriptions.clear()

        // A non-Int key or a missing page leaves pendingPosition null.
        val key = dataSource.data?.lastKey

        dataSource.pendingPosition = key as? Int

        // Dropping the stream makes the next onStart call clearState.
        dataSource.dataFlow = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdStatusChangedEvent) {
        // Everything is skipped unless applyAction reports true for the current view.
        if (applyAction(view)) {
            val handler = findHandler(BaseAdViewModel::class, AdPlacementView::class)
            handler?.loadPlacement()

            this.view?.releaseAdapter()

            // The adapter was released above, so a list in the foreground gets its groups, span
            // count and current page again.
            if (isInForeground()) {
                val dataSource = getViewModel()

                view?.setItems(dataSource.viewModeState.viewMode.value,
                        dataSource.groups[dataSource.viewModeState.viewMode.value])

                onLayoutReset()
                view?.setPageSpanCount(dataSource.gridState.spanCount)

                view?.also { currentView ->
                    getViewModel().data?.also {
                        currentView.setCursorData(it)
                        currentView.setPageSpanCount(dataSource.gridState.spanCount)
                    }
                }
            }
        }
    }
}
