package app.genres

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.room.Room
import app.util5.readFilter
import app.database.schema.Migrations
import app.event.CountEvent
import app.filter.FilterProvider
import app.genres.filter.FilteredGenreListConfig
import app.grid.GridRefresher
import sections.SectionFormatter
import app.media.Artist as GenreListResult
import app.media.wrapInList
import prirelor.gmmp.util.Logger
import app.media.Artist
import app.menu2.MenuHost
import app.nav.screens.MetadataSelectPage
import app.albums2.MergeableNode
import app.preferences.ViewModeTables
import query.EmptyProjection
import app.query.QueryCompiler
import query.QueryOrderBy
import query.QueryParams
import app.query.GenreColumn
import app.sections.SectionsUpdater
import app.settings.PreferenceUtils
import app.ui.menu2.FenteBexMenuHandler
import app.tags.TagFormat
import app.backstack.BackstackStore
import app.ui.base.PresenterViewModel
import app.ui.filter.FilterMenuHandler
import app.ui.lifecycle.LifecycleComponent
import app.ui.menu2.ActionHandler
import app.ui.options.FilterOptionsHandler
import app.player3.OptionsMenuProvider
import app.ui.presenter.BaseDataSource
import app.ui.presenter.ListPresenter
import app.menu4.SelectionActionMode
import app.menu4.TrackContextMenu
import app.preferences.ViewModeMenuCallback
import app.ui.viewmode.ViewModes
import app.util.AppUtils
import app.helpers.DiscFieldMapper
import app.views.ButtonHolder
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
    : ListPresenter(c) {

    override val layoutResIdValue = R.layout.activity_artists

    val config: GenreListConfig

    override fun getViewModel(): BaseDataSource<GenreListResult> {
        return config
    }

    init {
        // A filtered config is used only when "filter_type" is present and reads as a
        // MergeableNode. Every other case falls back to GenreListConfig.
        config = if (args.containsKey("filter_type")) {
            val filter = readFilter(args, "filter_type")
            if (filter is MergeableNode) {
                FilteredGenreListConfig(filter, this)
            } else {
                GenreListConfig(this)
            }
        } else {
            GenreListConfig(this)
        }
        // The filter is stored in both branches. It is null when the key is absent.
        config.filter = readFilter(args, "filter_type")
    }

    override fun onViewSet() {
        super.onViewSet()

        val v = view
        // Handlers are registered only once a view is attached.
        if (v != null) {
            addHandler(MenuHost::class, ViewModeMenuCallback(R.menu.menu_musiclist, config))
            addHandler(MenuHost::class, FenteBexMenuHandler(R.menu.menu_genre_fentebex, config))
            addHandler(MenuHost::class, ActionHandler(
                    MetadataSelectPage("genreListState_metadataModel", 15, R.string.btn_select_metadata,
                            "genreListState_metadataCategoryIndex",
                            ViewModeTables.getMetadataCategories(TagFormat.parse("%ge%")).toTypedArray(),
                            "/gmmp/custom_genrelist_metadata.json")))
            addHandler(LifecycleComponent::class, GridRefresher(context, v, config))
            // From here on, config.filter must be non-null. requireNonNull and !! throw
            // NullPointerException otherwise.
            addHandler(OptionsMenuProvider::class, FilterOptionsHandler(Objects.requireNonNull(config.filter)))

            addHandler(FilterMenuHandler::class, FilterMenuHandler(context, R.menu.menu_filtereditem,
                    onPrepareMenu = this::filterMenu))

            addHandler(SelectionActionMode::class, TrackContextMenu(context, v, config.filter!!))
            addHandler(LifecycleComponent::class, BackstackStore(config))
        }
    }

    private fun filterMenu(holder: ButtonHolder, menu: Menu) {
        // Delete is hidden while the count is zero.
        if (CountEvent.getCount() == 0) {
            menu.findItem(R.id.menu_delete_playlist)?.isVisible = false
        }
    }

    override fun onReset() {
        // The database is built once and cached in GMDatabase.instance. Later resets reuse it.
        var db = GMDatabase.instance
        if (db == null) {
            db = Room.databaseBuilder(context.applicationContext, GMDatabase::class.java, "gmml.db")
                    .addMigrations(Migrations.FIRST)
                    .addMigrations(Migrations.SECOND)
                    .build()
            GMDatabase.instance = db
        }
        val genreDao = db.genreDao()

        config.apply {
            // A null flowable means the query has not run yet. An existing source is not
            // re-queried here.
            if (itemsFlowable == null) {
                Logger.d(this@GenreListPresenter, "Refreshing genre list. sort: ${sortState.sortMode.value} desc: ${sortState.sortDescending.value}")
                // The list query takes its sorts from config.buildSorts(). The section query
                // (true) takes only the primary column of the sort mode.
                val query = buildQuery(false)
                val params = QueryCompiler.compile(query)

                setItemsSource(genreDao.queryGenres(params))
            }

            if (sectionFlowable == null) {
                val query = buildQuery(true)
                val params = QueryCompiler.compile(query)

                sectionFlowable = genreDao.querySections(params)
            }
        }
    }

    override fun showMetadata(metadataList: List<ListItem>) {
        // The same metadata list is shared by every view mode.
        for (mode in ViewModes.ALL) {
            config.metadataByViewMode[mode] = metadataList
        }
    }

    override fun prepareLoad() {
        val metadataList =
                if (!PreferenceUtils.isSet("genreListState_metadataModel", active)) {
                    wrapInList(ListItem(0).apply {
                        setFormat("<align=left><typeface=sans-serif><size=16>%ge%")
                    })
                } else {
                    parseMetadata(config.currentMetadataModel.value)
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
        // Only modes 7 and 18 produce an ORDER BY, following the descending preference. Any other
        // mode leaves the query unordered.
        val orders = when (sortMode) {
                7 -> wrapInList(GenreColumn.GENRE)
                18 -> wrapInList(GenreColumn.DATE_ADDED)
                else -> null
        }?.map { orderBy -> QueryOrderBy(orderBy, descending) } ?: emptyList()

        // FilterProvider configs wrap the query with their filter clause. Other configs get a
        // plain query.
        when (config) {
            is FilterProvider -> {
                return config.filteredQuery(sorts, EmptyProjection(), orders, null)
            }
            else -> {
                return QueryParams(sorts, EmptyProjection(), orders)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        val config = config
        // A stale filter state is cleared before super.onCreate, so the base class starts from the
        // cleared state.
        if (config is FilterProvider) {
            val filterState = config.getFilterState()
            if (filterState != null && filterState.needsReset()) {
                clearState()
            }
        }

        super.onCreate(owner)
    }

    override fun subscribeToTransition(owner: LifecycleOwner) {
        super.subscribeToTransition(owner)

        val config = config

        // Sections are subscribed only when a section source exists. Subscriptions end at ON_PAUSE
        // and are also tracked in config.disposables.
        config.sectionFlowable?.let { result ->
            val sectionMapObservable = result.subscribeOn(Artist.sectionTransform).distinctUntilChanged()
                    .map { sections ->
                        SectionFormatter(DiscFieldMapper(sections, config.sortState.sortMode.value).toMap())
                    }
                    .observeOn(AndroidSchedulers.mainThread())

            val scope = AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)
            val onNext = AppUtils.adaptConsumer(SectionsUpdater(1, config, this))
            val onError = AppUtils.defaultErrorConsumer()
            val autoDisposable = sectionMapObservable.autoDispose(scope)
            val subscription = LambdaSubscriber(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)
            autoDisposable.subscribe(subscription)

            config.disposables.a(subscription)
        }
    }

    class GenreListViewModel : PresenterViewModel<GenreListPresenter>()
}
