package app.ui.presenter

import app.ads.view.AdPlacementView
import app.viewmodel.BaseAdViewModel
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.ui.base.BasePresenter
import core.Settings
import app.event.AdStatusChangedEvent
import filter.FilterSource
import metadata.MetadataModel
import misc.AppCallbacks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.RxUtils
import rx.ScopeUtils
import java.util.Arrays
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Base presenter for a paged list. Subclasses supply the view model, the load setup, the reset
 * step and how metadata is shown.
 */
abstract class ListPresenter<T2, T3 : BaseDataSource<T2>>(context: Context)
    : BasePresenter<ListView<T2>>(context) {

    companion object {
        @JvmStatic
        fun <T> configureViewModel(presenter: ListPresenter<T, *>, factory: C0.i.b_2<Int, T>): Unit {
            val configBuilder = C0.E_2.b_2.a_2()
            configBuilder.a = 250
            configBuilder.c = 1000
            configBuilder.b = 250
            val config = configBuilder.a()
            val dataSource = presenter.getViewModel()
            val pagedListBuilder = D0.c_2(factory, config)
            pagedListBuilder.g = Schedulers.io()
            pagedListBuilder.f = B9.q_2.l(pagedListBuilder.g)
            pagedListBuilder.e_4 = AndroidSchedulers.mainThread()
            pagedListBuilder.d = B9.q_2.l(pagedListBuilder.e_4)
            // Resumes at the key saved by unbindObservers. A null key means the list starts from
            // the default position.
            pagedListBuilder.c = presenter.getViewModel().initialKey
            // The observable is only stored here. Nothing loads until subscribeToTransition
            // subscribes to it.
            dataSource.pagedListObservable = pagedListBuilder.a()
        }
    }

    open fun createMetadataModels(line: String): List<MetadataModel> {
        val model = MetadataModel(0)
        model.parse(line, false)
        return listOf(model)
    }

    abstract fun getViewModel(): T3

    abstract fun prepareLoad()

    abstract fun onReset()

    override fun onViewSet() {
        BasePresenter.tryRunAction(this, view)
    }

    fun reloadList(owner: LifecycleOwner) {
        val pagedList = getViewModel().pagedList
        // The view list is reset only when pagedList.t.f() is above 200. Smaller lists are just
        // replaced by setCursorData.
        if (pagedList != null && pagedList.t.f() > 200) {
            view?.resetList()
        }
        // clearState nulls the observable and then runs onReset. The subscribe below does
        // something only if onReset set a new pagedListObservable.
        clearState()
        subscribeToTransition(owner)
    }

    fun clearState() {
        val dataSource = getViewModel()
        dataSource.dataSourceFactory = null
        dataSource.pagedListObservable = null
        onReset()
    }

    open fun onPageChanged(owner: LifecycleOwner) {
    }

    abstract fun showMetadata(list: List<MetadataModel>)

    final override fun resumeObservers() {
        super.resumeObservers()

        getViewModel().disposables.e()
    }

    open fun subscribeToTransition(owner: LifecycleOwner) {
        getViewModel().run {
            disposables.e()

            pagedListObservable?.also {
                var obs = it.distinctUntilChanged().subscribeOn(Schedulers.io())

                // When the preference is unset, transition animations count as on.
                if (Settings.getPreferences().getBoolean("uiSettings_transitionAnimations", true)) {
                    obs = obs.delay(275L, TimeUnit.MILLISECONDS)
                }

                disposables.a(RxUtils.subscribeDisposable(obs.observeOn(AndroidSchedulers.mainThread())) { loaded ->
                    pagedList = loaded
                    view?.run {
                        setCursorData(loaded)
                        setPageSpanCount(loaded.t.f())
                    }
                })
            }
        }
    }

    final override fun isBrowsable(): Boolean {
        // Pages 0–9, 18, 19 and 22–25 are not browsable. For example, 10 and 20 return true and 19
        // returns false.
        val index: Int = getViewModel().pages().current().value
        // These page indices are excluded.
        val excluded = when (index) {
            in 0..9, 18, 19, in 22..25 -> true
            else -> false
        }
        return !excluded
    }

    override fun onStart(owner: LifecycleOwner) {
        val dataSource = getViewModel()
        // Every subscription below is tied to a scope built from the owner's lifecycle.
        val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        RxUtils.subscribe(ScopeUtils.bindToScope(dataSource.triggers().sortChanged(), scope),
                { reloadList(owner) })
        RxUtils.subscribe(ScopeUtils.bindToScope(dataSource.triggers().filterChanged(), scope),
                { reloadList(owner) })
        RxUtils.subscribe(ScopeUtils.bindToScope(dataSource.triggers().layoutChanged(), scope),
                { reloadList(owner) })
        RxUtils.subscribe(ScopeUtils.bindToScope(dataSource.pages().refreshes(), scope),
                { refreshCurrentItem() })
        RxUtils.subscribe(ScopeUtils.bindToScope(dataSource.pages().current(), scope),
                { onPageChanged(owner) })
        // Filter updates are watched only when a filter source exists.
        if (dataSource.filterSource() != FilterSource.NONE) {
            RxUtils.subscribe(ScopeUtils.bindToScope(
                    dataSource.filterSource().updates.value,
                    scope),
                    { reloadList(owner) })
        }

        // The list is rebuilt when nothing is cached or the sort order differs from the one
        // bindObservers stored. Arrays.equals compares the arrays element by element, in order.
        if (dataSource.pagedListObservable == null ||
                !Arrays.equals(dataSource.sorts.toTypedArray(), dataSource.buildSorts().toTypedArray())) {
            clearState()
        }

        // metadataModels may have no entry for the current page, so null is passed on.
        view?.setItems(dataSource.pages().current().value, dataSource.metadataModels[dataSource.pages().current().value])
    }

    open fun onPrepareViewModel() {
    }

    fun refreshCurrentItem() {
        onPrepareViewModel()

        val currentItem: Int = getViewModel().pages().current().value
        val view = view
        val item = getViewModel().metadataModels[currentItem]

        if (view != null && item != null) {
            view.run {
                refreshRange(currentItem, getViewModel().layoutSettings().mode, item)
            }
        }
    }

    override fun bindObservers(owner: LifecycleOwner) {
        // bindObservers stores sorts last, after the reset. onStart compares against these sorts
        // to detect a sort change.
        prepareLoad()

        super.bindObservers(owner)

        onPrepareViewModel()

        onReset()

        val dataSource = getViewModel()

        dataSource.sorts = getViewModel().buildSorts()
    }

    override fun bindLifecycle(owner: LifecycleOwner) {
        getViewModel().pagedList?.let { pagedList ->
            view?.run {
                setCursorData(pagedList)
                setPageSpanCount(pagedList.t.f())
            }
        }

        RxUtils.subscribe(
                AppCallbacks.createController(owner, getViewModel().updateSource()),
                { reloadList(owner) })
    }

    final override fun unbindObservers(owner: LifecycleOwner) {
        val dataSource = getViewModel()

        dataSource.disposables.e()

        // Keeps the current key so the next configureViewModel resumes at the same place. A key
        // that is not an Int becomes null.
        val key = dataSource.pagedList?.c()

        dataSource.initialKey = key as? Int

        // With the observable null, the next onStart calls clearState and rebuilds the list.
        dataSource.pagedListObservable = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdStatusChangedEvent) {
        if (BasePresenter.tryRunAction(this, view)) {
            val handler = findHandler(BaseAdViewModel::class, AdPlacementView::class) as AdPlacementView?
            handler?.update()

            // The adapter is refreshed every time. Items and layout are set again only while in
            // the foreground.
            this.view?.notifyDataSetChanged()

            if (isInForeground) {
                val dataSource = getViewModel()

                view?.setItems(dataSource.pages().current().value,
                        dataSource.metadataModels[dataSource.pages().current().value])

                view?.setLayoutMode(dataSource.layoutSettings().mode)

                view?.also { currentView ->
                    getViewModel().pagedList?.also {
                        currentView.setCursorData(it)
                        currentView.setPageSpanCount(it.t.f())
                    }
                }
            }
        }
    }
}
