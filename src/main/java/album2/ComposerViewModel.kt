package album2

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import androidx.room.Room
import app.ui.base.PresenterViewModel
import behavior.LifecycleBehavior
import bundles.BundleUtils
import contextmenu.ContextMenuBehavior
import app.query.ComposerColumn
import app.query.NamedField
import filter.FilteredComposerState
import filtered.FilterableState
import filtering.FilterHandler
import filtering.FilterTitleBehavior
import filters.TagFilter
import prirelor.gmmp.data.database.GMDatabase
import grid.GridLayoutBehavior
import header.FilterHeaderBehavior
import header.HeaderBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import prirelor.gmmp.util.Logger
import app.media.Folder
import pd.MenuBehavior
import metadata.MetadataModelConfig
import metadatamenu.MetadataMenuBehavior
import app.database.schema.Migrations
import modifiers.SortModifiers
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import preferences.PreferenceChecks
import app.ui.presenter.BaseDataSource
import app.ui.presenter.ListPresenter
import app.ui.presenter.ListView
import query.Conditions
import query.OrderBy
import query.QueryBuilder
import query.QuerySpec
import sections.SectionIndex
import selection.SelectionBehavior
import sort.SortMenuBehavior
import sorting.SortSplitter
import store.FilterStore
import tags.MetadataTags
import util.RxExtensions
import util.SectionPairs
import viewmodemenu.ViewModeMenuBehavior
import viewmodemenu.ViewModes
import app.widgets.ListItem

class ComposerViewModel(context: Context, bundle: Bundle) : ListPresenter(context) {

    val state: ComposerState
    override val layoutResId: Int

    init {
        val filterType = BundleUtils.readFilter(bundle, "filter_type")
        val tagFilter = filterType as? TagFilter
        // A TagFilter argument selects the filtered state. Any other or absent filter falls back
        // to the plain ComposerState.
        state = if (tagFilter != null) FilteredComposerState(tagFilter, this) else ComposerState(this)
        state.filterType = BundleUtils.readFilter(bundle, "filter_type")
        layoutResId = 2131492961
    }

    override fun listState(): BaseDataSource<*> = state

    override fun initBehaviors() {
        super.initBehaviors()
        // Behaviors need an attached view. Without one, only the base behaviors are added.
        val view = this.view as ListView<Folder>?
        if (view != null) {
            val state = this.state
            addBehavior(MenuBehavior::class, ViewModeMenuBehavior(2131624007, state))
            addBehavior(MenuBehavior::class, SortMenuBehavior(2131624020, state))
            // Metadata choices for the list lines, without the composer tag itself
            val metadataTags = MetadataTags.excluding(setOf("%cp%")).toTypedArray()
            val metadataConfig = MetadataModelConfig(
                "composerListState_metadataModel", 15, 2131820570,
                "composerListState_metadataCategoryIndex", metadataTags, "/gmmp/custom_composerlist_metadata.json"
            )
            addBehavior(MenuBehavior::class, MetadataMenuBehavior(metadataConfig))
            addBehavior(LifecycleBehavior::class, GridLayoutBehavior(context, view, state))
            addBehavior(FilterHandler::class, FilterTitleBehavior(state.filterType!!))
            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, 2131623963, onPrepareMenu = ::filterMenu))
            addBehavior(HeaderBehavior::class, FilterHeaderBehavior(context, view, state.filterType!!))
            addBehavior(LifecycleBehavior::class, SelectionBehavior(state))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // This entry is hidden while FilterStore holds nothing. The safe call skips menus that
        // lack it.
        if (FilterStore.count() == 0) {
            menu.findItem(2131296802)?.isVisible = false
        }
    }

    override fun refresh() {
        // The database is built on the first refresh that finds none, then cached in
        // GMDatabase.instance for later calls.
        var database = GMDatabase.instance
        if (database == null) {
            database = Room.databaseBuilder(context.applicationContext, GMDatabase::class.java, "gmml.db")
                .addMigrations(Migrations.FIRST_MIGRATION)
                .addMigrations(Migrations.SECOND_MIGRATION)
                .build()
            GMDatabase.instance = database
        }
        val dao = database.composerDao()
        val state = this.state
        // Each query is built only when no stream exists yet, so repeated refreshes keep the
        // current subscriptions.
        if (state.itemsObservable == null) {
            val sortMode = state.sortOptions.sortMode.value
            val descending = state.sortOptions.descending.value
            Logger.debug(this, "Refreshing Composer list. sort: $sortMode desc: $descending")
            val query = buildQuery(false)
            subscribeItems(dao.getComposers(QueryBuilder.build(query)))
        }
        if (state.sectionObservable == null) {
            val query = buildQuery(true)
            // The section stream is only stored here. onStart subscribes to it.
            state.sectionObservable = dao.getComposerSections(QueryBuilder.build(query))
        }
    }

    override fun setMetadataLines(lines: List<ListItem>) {
        // Every view mode gets the same lines.
        for (viewMode in ViewModes.ALL) {
            state.metadataLines[viewMode] = lines
        }
    }

    override fun loadMetadataLines() {
        val lines: List<ListItem>
        // Until a metadata model is saved, a single line showing the composer tag is used.
        if (!PreferenceChecks.hasKey("composerListState_metadataModel", preferences)) {
            val item = ListItem(0)
            item.setFormat("<align=left><typeface=sans-serif><size=16>%cp%")
            lines = listOf(item)
        } else {
            lines = parseMetadataLines(state.currentMetadataModel.value)
        }
        setMetadataLines(lines)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val state: BaseDataSource<Folder> = this.state
        val sections = state.sectionObservable
        if (sections != null) {
            // Only the first emission is used. The index is built on the io scheduler with the
            // sort mode current at that moment, then applied on the main thread. The disposable is
            // tracked by the state.
            val disposable = RxExtensions.subscribeSingle(
                sections.subscribeOn(Schedulers.io())
                    .firstOrError()
                    .map { list ->
                        val sortMode = this.state.sortOptions.sortMode.value
                        SectionIndex(SectionPairs(list, sortMode).toMap())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
            ) { sectionIndex -> updateSectionIndex(state, sectionIndex) }
            state.disposables.add(disposable)
        }
    }

    fun buildQuery(forSections: Boolean): QuerySpec {
        val state = this.state
        val sortModifier = state.sortOptions.sortModifier.value
        val sortOptions = state.sortOptions
        val sortMode = sortOptions.sortMode.value
        val descending = sortOptions.descending.value
        // Mode 27 orders by composer and 28 by date added. Any other mode gives no ordering. For
        // example, mode 28 with descending true yields one descending OrderBy on DATE_ADDED,
        // resolved through the sort modifier.
        val sortColumns = when (sortMode) {
            27 -> listOf(ComposerColumn.COMPOSER)
            28 -> listOf(ComposerColumn.DATE_ADDED)
            else -> null
        }
        var orderBy: List<OrderBy> = if (sortColumns != null) {
            sortColumns.map { OrderBy(SortModifiers.resolve(it, sortModifier), descending) }
        } else {
            emptyList()
        }
        val columns: List<NamedField>
        if (forSections) {
            // For sections, the splitter turns part of the ordering into selected columns and
            // returns the remaining ordering. The current sort column is then appended to those
            // columns.
            val split = SortSplitter.split(sortModifier, orderBy)
            val sectionColumns = split.first
            orderBy = split.second
            val currentSortMode = state.sortOptions.sortMode.value
            val extraColumns = when (currentSortMode) {
                27 -> listOf(ComposerColumn.COMPOSER)
                28 -> listOf(ComposerColumn.DATE_ADDED)
                else -> null
            }
            columns = sectionColumns + (extraColumns ?: emptyList())
        } else {
            columns = state.sortColumns()
        }
        // A filterable state builds the query itself from the same columns and ordering.
        val filterable = state as? FilterableState
        if (filterable != null) {
            return filterable.createQuery(columns, Conditions(), orderBy, null)
        }
        return QuerySpec(columns, Conditions(), orderBy)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val filterable = state as? FilterableState
        if (filterable != null) {
            val filter = filterable.currentFilter()
            // A temporary filter is cleared before the base onDestroy runs.
            if (filter != null && filter.isTemporary()) {
                clearFilter()
            }
        }
        super.onDestroy(owner)
    }

    class PresenterHolder : PresenterViewModel<ComposerViewModel>()
}
