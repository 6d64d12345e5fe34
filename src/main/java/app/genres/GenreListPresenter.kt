/*
 * Drives the genre list. It picks a plain or filtered config from the screen arguments and builds
 * query parameters from the saved sort mode. From the genre DAO it loads two streams: a paged
 * list, and a full list used for fast-scroll sections. onReset creates each stream once and stores
 * it on the config, and subscribeToTransition later consumes sectionFlowable, so sections appear
 * only after onReset has run. onViewSet registers the menus and helpers around the same config,
 * and prepareLoad chooses the row formats.
 */
package app.genres

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.util5.readFilter
import app.event.CountEvent
import app.filter.FilterProvider
import app.filter.MediaFilter
import genrelist.GenreListViewModel as FilteredGenreListConfig
import app.grid.GridRefresher
import sections.SectionIndexer as SectionFormatter
import app.media.Artist as GenreListResult
import app.media.wrapInList
import prirelor.gmmp.util.Logger
import app.media.Artist
import app.menu2.MenuHost
import app.nav.screens.MetadataSelectPage
import app.albums2.MergeableNode
import app.preferences.ViewModeTables
import query.EmptyProjection
import query.QueryBuilder as QueryCompiler
import query.QueryOrderBy
import query.QueryParams
import app.query.GenreColumn
import app.helpers.SubscriptionCallbacks as SectionsUpdater
import app.util.MetadataPreferences as PreferenceUtils
import app.sort.SortMenuCallback as FenteBexMenuHandler
import app.text.TagFormatter as TagFormat
import metadata.MetadataMenuHandler
import app.backstack.BackstackStore
import app.ui.base.PresenterViewModel
import contextmenu.ContextMenuBehavior as FilterMenuHandler
import app.viewmodel.BaseAdViewModel as LifecycleComponent
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import io.reactivex.rxjava3.schedulers.Schedulers
import app.ui.menu2.ActionHandler
import app.ui.options.FilterOptionsHandler
import app.ui.menu2.ActionHandler as OptionsMenuProvider
import app.ui.presenter.BaseDataSource
import app.ui.presenter.ListPresenter
import app.menu4.SelectionActionMode
import app.menu4.TrackContextMenu
import app.preferences.ViewModeMenuCallback
import app.preferences.ViewModeTables as ViewModes
import app.helpers.ObservableUtils as AppUtils
import app.helpers.DiscFieldMapper
import app.widgets.ListItem
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import java.util.Objects
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.functions.Functions
import autodispose2.autoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber

class GenreListPresenter(c: Context, args: Bundle)
    : ListPresenter<GenreListResult, GenreListConfig>(c) {

    override val layoutResId = R.layout.fragment_contents_rv_fastscroll

    val config: GenreListConfig

    override fun getViewModel(): GenreListConfig {
        return config
    }

    init {
        // A filtered config is used only when the argument exists and its filter is a
        // MergeableNode; any other filter still gets the plain config.
        config = if (args.containsKey("filter_type")) {
            val filter = args.readFilter("filter_type")
            if (filter is MergeableNode) {
                FilteredGenreListConfig(filter, this)
            } else {
                GenreListConfig(this)
            }
        } else {
            GenreListConfig(this)
        }
        // The filter is read again here, so the plain config carries it too.
        config.filterType = args.readFilter("filter_type")
    }

    override fun onViewSet() {
        super.onViewSet()

        val v = this.view
        // Nothing is registered without a view, and every handler that takes state is given this
        // same config instance.
        if (v != null) {
            registerItem(MenuHost::class, ViewModeMenuCallback(R.menu.menu_view_mode, config))
            registerItem(MenuHost::class, FenteBexMenuHandler(R.menu.menu_gm_sort_genre_list, config))
            // The page's first key is the same one that currentMetadataModel and prepareLoad use.
            registerItem(MenuHost::class, MetadataMenuHandler(
                    MetadataSelectPage("genreListState_metadataModel", 15, R.string.btn_select_metadata,
                            "genreListState_metadataCategoryIndex",
                            TagFormat.filterSupported(setOf("%ge%")).toTypedArray(),
                            "/gmmp/custom_genrelist_metadata.json")))
            registerItem(LifecycleComponent::class, GridRefresher(context, v, config))
            registerItem(OptionsMenuProvider::class, FilterOptionsHandler(Objects.requireNonNull<MediaFilter>(config.filterType)))

            registerItem(FilterMenuHandler::class, FilterMenuHandler(context, R.menu.menu_gm_context_genre,
                    onPrepareMenu = this::filterMenu))

            registerItem(SelectionActionMode::class, TrackContextMenu(context, v, config.filterType!!))
            registerItem(LifecycleComponent::class, BackstackStore(config))
        }
    }

    private fun filterMenu(holder: ContextMenuObservableItem, menu: Menu) {
        // Hides the delete entry when the count is zero; the ?. skips menus that lack that item.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.menu_delete_playlist)?.isVisible = false
        }
    }

    override fun onReset() {
        val db = GMDatabase.getInstance(context.applicationContext)
        val genreDao = db.genreDao()

        config.apply {
            // Each stream is built once per config, so later resets reuse the existing source
            // instead of querying again.
            if (dataFlow == null) {
                Logger.d(this@GenreListPresenter, "Refreshing genre list. sort: ${sortState.sortMode.value} desc: ${sortState.sortDescending.value}")
                // false takes the full sort list from config.buildSorts.
                val query = buildQuery(false)
                val params = QueryCompiler.genresQuery(query)

                ListPresenter.configureViewModel(this@GenreListPresenter, genreDao.getGenreDataSourceFactory(params))
            }

            if (sectionFlowable == null) {
                // true takes only the sort mode's own column, or no sorts at all.
                val query = buildQuery(true)
                val params = QueryCompiler.genresQuery(query)

                sectionFlowable = genreDao.observeGenres(params)
            }
        }
    }

    override fun showMetadata(metadataList: List<ListItem>) {
        // Every view mode gets the same list, so switching modes keeps the chosen row format.
        for (mode in ViewModes.allModes) {
            config.groups[mode] = metadataList
        }
    }

    override fun prepareLoad() {
        val metadataList =
                if (!PreferenceUtils.hasPreference("genreListState_metadataModel", active)) {
                    wrapInList(ListItem(0).apply {
                        setFormat("<align=left><typeface=sans-serif><size=16>%ge%")
                    })
                } else {
                    createMetadataModels(config.currentMetadataModel.value)
                }
        showMetadata(metadataList)
    }

    fun buildQuery(forList: Boolean): QueryParams {
        val config = config
        // Sort mode 7 orders by genre name, 18 by date added
        val sorts = if (forList) {
            when (config.sortState.sortMode.value) {
                7 -> wrapInList(GenreColumn.GENRE)
                18 -> wrapInList(GenreColumn.DATE_ADDED)
                else -> null
            } ?: emptyList()
        } else {
            config.buildSorts()
        }
        val sortMode = config.sortState.sortMode.value
        val descending = config.sortState.sortDescending.value
        // Orders follow the same mapping with the saved direction. Mode 7 with descending set
        // gives one QueryOrderBy(GENRE, true), while other modes give no explicit order.
        val orders = when (sortMode) {
                7 -> wrapInList(GenreColumn.GENRE)
                18 -> wrapInList(GenreColumn.DATE_ADDED)
                else -> null
        }?.map { orderBy -> QueryOrderBy(orderBy, descending) } ?: emptyList()

        // A config that implements FilterProvider wraps the same sorts and orders in its filter;
        // any other config passes them through unfiltered.
        when (config) {
            is FilterProvider -> {
                return config.filter(sorts, EmptyProjection(), orders, null)
            }
            else -> {
                return QueryParams(sorts, EmptyProjection(), orders)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        val config = config
        if (config is FilterProvider) {
            val filterState = config.getFilter()
            // Stale filter state is cleared before super.onCreate, so the base setup does not
            // start from it.
            if (filterState != null && filterState.isStale()) {
                clearState()
            }
        }

        super.onCreate(owner)
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)

        val config = config

        // Nothing is subscribed if onReset has not yet set sectionFlowable.
        config.sectionFlowable?.let { result ->
            val sectionMapObservable = result.subscribeOn(Schedulers.io()).distinctUntilChanged()
                    .map { sections ->
                        SectionFormatter(DiscFieldMapper(sections, config.sortState.sortMode.value).eachCount())
                    }
                    .observeOn(AndroidSchedulers.mainThread())

            // The subscription is disposed at ON_PAUSE and is also tracked in
            // config.subscriptions.
            val scope = AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)
            val onNext = AppUtils.toConsumer(SectionsUpdater(2, config, this))
            val onError = AppUtils.defaultErrorConsumer()
            val autoDisposable = sectionMapObservable.autoDispose(scope)
            // RequestMax requests Long.MAX_VALUE on subscribe, so emissions are not limited by
            // demand.
            val subscription = LambdaSubscriber(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)
            autoDisposable.subscribe(subscription)

            config.subscriptions.add(subscription)
        }
    }

    /**
     * Retained holder for the presenter, which GenreListFragment.setupContent looks up.
     */
    class GenreListViewModel : PresenterViewModel<GenreListPresenter>()
}
