/*
 * Generic base for paged metadata lists, where subclasses supply the list model and the cache and
 * line hooks that this class drives across the lifecycle. onCreate loads default lines and
 * snapshots the sort fields. onStart ties settings, tab and sort streams to reloads or line
 * redraws, onAttach reacts to raw line strings, and onPause saves the last page key and drops the
 * observable. Data reaches the view only through subscribeToDataSource, which subscribes to the
 * observable that setupPagedList builds.
 */
package prirelor.gmmp.ui.base.metadata

import android.content.Context

import androidx.activity.LifecycleStreams
import androidx.lifecycle.LifecycleOwner
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.rxjava3.RxPagedListBuilder

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

import settings.UiSettings

import prirelor.gmmp.ui.base.BasePresenter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import lines.MetadataLinesModel

import listui.ListModel
import listui.ListView

import prefs.SettingsStore

import rx.FlowBuilder
import rx.FlowCollector

import sort.SortNone

import stream.BufferedFlowable

import app.logging.logDebug as debugLog
import util.toLinesList

import java.util.concurrent.TimeUnit

abstract class BaseMetadataListPresenter<T: Any, U: ListModel<T>>
    (context: Context) : BasePresenter<ListView<T>>(context) {

    abstract val viewModel: U

    abstract fun clearCache()

    abstract fun setLines(lines: List<MetadataLinesModel>)

    /**
     * Restores default lines, both at creation and when a blank line string follows a ready one.
     */
    abstract fun resetLines()

    /**
     * Defaults are loaded before the base onCreate runs, and sortFields keeps a snapshot that
     * onStart compares with the current source.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        /* Load up defaults */
        resetLines()
        super.onCreate(lifecycleOwner)

        onPreUpdate()

        clearCache()

        with (viewModel) {
            sortFields = sortFieldsSource()
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        with (viewModel) {
            val scope = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

            // Column, grid and item-size changes rebuild and resubscribe the data through
            // reloadMetadata.
            with (FlowBuilder.autoDisposeValue(settingsEvents().columns(), scope)) {
                FlowCollector.collect(this) {
                    reloadMetadata(lifecycleOwner)
                }
            }

            with (FlowBuilder.autoDisposeValue(settingsEvents().showGrid(), scope)) {
                FlowCollector.collect(this) {
                    reloadMetadata(lifecycleOwner)
                }
            }

            with (FlowBuilder.autoDisposeValue(settingsEvents().itemSize(), scope)) {
                FlowCollector.collect(this) {
                    reloadMetadata(lifecycleOwner)
                }
            }

            // Tab layout and index changes only redraw the lines and do not reload the data.
            with (FlowBuilder.autoDisposeValue(selectedTab().layout(), scope)) {
                FlowCollector.collect(this) {
                    updateMetadataLines()
                }
            }

            with (FlowBuilder.autoDisposeValue(selectedTab().index(), scope)) {
                FlowCollector.collect(this) {
                    updateMetadataLines()
                }
            }

            // This check is made once per onStart, so a sort field equal to SortNone.DEFAULT at
            // that moment gets no subscription.
            if (sortField() != SortNone.DEFAULT) {
                with(FlowBuilder.autoDisposeValue(sortField().toObservable(), scope)) {
                    FlowCollector.collect(this) {
                        reloadMetadata(lifecycleOwner)
                    }
                }
            }

            // The cache is reset when no observable exists, which onPause guarantees, or when the
            // snapshot from onCreate no longer matches the source element by element in order.
            if (viewModel.observable == null ||
                    !viewModel.sortFields.toTypedArray()
                            .contentEquals(viewModel.sortFieldsSource().toTypedArray())) {
                resetCachedModel()
            }

            view?.apply {
                val tab = selectedTab().index().value.toInt()
                showLines(tab, linesByTab[selectedTab().index().value]!! as List<MetadataLinesModel>)
            }
        }
    }

    open fun onPreUpdate() {
    }

    /**
     * A page kept from an earlier load is shown at once, before the line stream delivers anything.
     */
    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Restore old data if available
        view?.apply {
            viewModel.page?.let { data ->
                submitList(data)
            }
        }

        FlowCollector.collect(
                LifecycleStreams.bind(lifecycleOwner, viewModel.lifecycleSource())) { linesRaw ->
            val lines = !linesRaw.isBlank()

            if (lines) {
                viewModel.linesReady = true
                val model = parseMetadataLines(linesRaw)
                // Only the first parsed model is compared with the current tab's first entry, so a
                // difference only in later entries takes the resubscribe-only path.
                if (model[0] != viewModel.linesByTab[viewModel.selectedTab().index().value]?.getOrNull(0)) {
                    debugLog(this, "Updating metadata lines model")
                    setLines(model)
                    updateMetadataLines()
                    resetCachedModel()
                    subscribeToDataSource(lifecycleOwner)
                } else {
                    subscribeToDataSource(lifecycleOwner)
                }
            } else if (viewModel.linesReady) {
                viewModel.linesReady = false
                debugLog(this, "Resetting metadata lines model")
                resetLines()
                updateMetadataLines()
                resetCachedModel()
                subscribeToDataSource(lifecycleOwner)
            } else {
                subscribeToDataSource(lifecycleOwner)
            }
        }
    }

    /**
     * Open for subclasses, the default parses the JSON into one MetadataLinesModel and flattens it
     * with toLinesList.
     */
    open fun parseMetadataLines(modelJson: String): List<MetadataLinesModel> {
        val lines = MetadataLinesModel(0)
        lines.parse(modelJson, false)
        return toLinesList(lines)
    }


    /**
     * Disposables are cleared after the base resume, and onPause clears them as well.
     */
    final override fun resumeBehaviors() {
        super.resumeBehaviors()

        viewModel.disposables.clear()
    }

    final override fun onPause(lifecycleOwner: LifecycleOwner) {
        with (viewModel) {
            disposables.clear()
            // The last key is kept only if it is an Int and is otherwise null, and setupPagedList
            // later uses it as the initial load key.
            savedIndex = page?.lastKey as? Int
            observable = null
        }
    }

    fun reloadMetadata(lifecycleOwner: LifecycleOwner) {
        viewModel.page?.let {
            // With 250 loaded items the list scrolls to the top before reloading, while with 200
            // or fewer it keeps its position.
            if (it.size > 200) {
                view?.scrollToTop()
            }
        }

        resetCachedModel()

        subscribeToDataSource(lifecycleOwner)
    }

    fun updateMetadataLines() {
        onPreUpdate()

        val tab = viewModel.selectedTab().index().value.toInt()

        view?.apply {
            val lines = viewModel.linesByTab[tab]
            if (lines != null) {
                updateLines(tab,
                        viewModel.lineSettings().style, lines as List<MetadataLinesModel>)
            }
        }
    }

    /**
     * With the observable now null, subscribeToDataSource subscribes to nothing until
     * setupPagedList sets a new one.
     */
    fun resetCachedModel() {
        viewModel.pagedList = null
        viewModel.observable = null
        clearCache()
    }

    open fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
        with(viewModel) {
            // Clearing first keeps at most one live data subscription at a time.
            disposables.clear()

            observable?.let { observable ->
                with(BufferedFlowable(observable).subscribeOn(UiSettings.scheduler)
                        .let {
                            // The setting defaults to true, so unless it is turned off each
                            // emission is held back by 275 ms.
                            if (SettingsStore.settings.getBoolean("uiSettings_transitionAnimations", true)) {
                                it.delay(275L, TimeUnit.MILLISECONDS)
                            } else {
                                it
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())) {
                    disposables.add(FlowCollector.subscribe(this) { data ->
                        view?.apply {
                            // The page is stored before it is submitted, so onAttach can show it
                            // again later.
                            viewModel.page = data
                            submitList(data)

                            setSortListener(viewModel.sortListener)
                        }
                    })
                }
            }
        }
    }

    final override fun isOverrideEnabled(): Boolean {
        with (viewModel) {
            val tab = selectedTab().index().value

            // Tabs 0 to 9, 18, 19, 22 and 23 return false, while any other index, such as 12,
            // returns true.
            when (tab) {
                in (0..9), 18, 19, 22, 23
                -> return false
                else
                -> return true
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T : Any> setupPagedList(presenter: BaseMetadataListPresenter<T, *>,
                           dataSource: DataSource.Factory<Int, T>) {
            // Pages hold 250 items, the first load is hinted at 1000 items (four pages), and
            // prefetching starts 250 items from the edge of the loaded data.
            val config = PagedList.Config.Builder().apply {
                setPageSize(250)
                setInitialLoadSizeHint(1000)
                setPrefetchDistance(250)

            }.build()

            with(presenter.viewModel) {
                // Fetching runs on UiSettings.scheduler, results are delivered on the main thread,
                // and a non-null index saved by onPause sets the initial load position.
                observable = RxPagedListBuilder(dataSource, config).apply {
                    setFetchScheduler(UiSettings.scheduler)
                    setNotifyScheduler(AndroidSchedulers.mainThread())

                    setInitialLoadKey(presenter.viewModel.savedIndex)
                }.buildObservable()
            }
        }
    }
}
