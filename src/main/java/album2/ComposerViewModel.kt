/*
 * Runs the composer list: it chooses the state class from the bundle's filter, then registers the
 * menu, grid, context menu, header and selection behaviors once a view is set. onReset builds
 * queries from the sort settings and creates the paged item stream and the section stream from the
 * composer DAO, each only once. onStart reads one section list off the main thread and turns it
 * into a section index. onDestroy clears a filter that is marked temporary.
 */
package album2

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel as LifecycleBehavior
import app.util5.AppUtils as BundleUtils
import contextmenu.ContextMenuBehavior
import app.query.ComposerColumn
import app.query.NamedField
import app.composer2.ComposerListViewModel as FilteredComposerState
import app.filter.FilterProvider as FilterableState
import app.ui.menu2.ActionHandler as FilterHandler
import app.ui.menu2.FilteredComposerMenu as FilterTitleBehavior
import app.albums2.MergeableNode as TagFilter
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import app.grid.GridRefresher as GridLayoutBehavior
import app.menu4.FilteredComposerMenuHandler as FilterHeaderBehavior
import app.menu4.SelectionActionMode as HeaderBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import prirelor.gmmp.util.Logger
import app.media.Folder
import app.menu2.MenuHost as MenuBehavior
import app.nav.screens.MetadataSelectPage as MetadataModelConfig
import metadata.MetadataMenuHandler as MetadataMenuBehavior
import app.query.SortOrders as SortModifiers
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import app.media3.MediaActions.Companion as PreferenceChecks
import app.ui.presenter.BaseDataSource
import app.ui.presenter.ListPresenter
import query.EmptyProjection as Conditions
import query.QueryOrderBy as OrderBy
import query.QueryBuilder
import query.QueryParams as QuerySpec
import sections.SectionIndexer as SectionIndex
import app.backstack.BackstackStore as SelectionBehavior
import app.sort.SortMenuCallback as SortMenuBehavior
import app.query.SortHelpers as SortSplitter
import app.event.CountEvent as FilterStore
import app.text.TagFormatter as MetadataTags
import app.helpers.ObservableUtils as RxExtensions
import app.helpers.ItemFieldMapper as SectionPairs
import app.preferences.ViewModeMenuCallback as ViewModeMenuBehavior
import app.preferences.ViewModeTables as ViewModes
import app.widgets.ListItem

class ComposerViewModel(context: Context, bundle: Bundle) : ListPresenter<Folder, ComposerState>(context) {

    val state: ComposerState
    override val layoutResId: Int

    init {
        val filterType = BundleUtils.readFilter(bundle, "filter_type")
        val tagFilter = filterType as? TagFilter
        // A filter that is a TagFilter gets the filtered state class; any other filter, or none,
        // gets a plain ComposerState.
        state = if (tagFilter != null) FilteredComposerState(tagFilter, this) else ComposerState(this)
        state.filterType = BundleUtils.readFilter(bundle, "filter_type")
        layoutResId = R.layout.fragment_composer_list
    }

    override fun getViewModel(): ComposerState = state

    /**
     * Behaviors are added only when a view is present; without one, nothing is registered.
     */
    override fun onViewSet() {
        super.onViewSet()
        val view = this.view
        if (view != null) {
            val state = this.state
            addBehavior(MenuBehavior::class, ViewModeMenuBehavior(R.menu.menu_view_mode, state))
            addBehavior(MenuBehavior::class, SortMenuBehavior(R.menu.menu_gm_sort_composer_list, state))
            // Metadata choices for the list lines, without the composer tag itself
            val metadataTags = MetadataTags.missingTokens(setOf("%cp%")).toTypedArray()
            val metadataConfig = MetadataModelConfig(
                "composerListState_metadataModel", 15, R.raw.metadata_select_composer,
                "composerListState_metadataCategoryIndex", metadataTags, "/gmmp/custom_composerlist_metadata.json"
            )
            addBehavior(MenuBehavior::class, MetadataMenuBehavior(metadataConfig))
            addBehavior(LifecycleBehavior::class, GridLayoutBehavior(context, view, state))
            // Both filter behaviors need filter_type from the bundle to be non-null at this point,
            // because the !! throws on null.
            addBehavior(FilterHandler::class, FilterTitleBehavior(state.filterType!!))
            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_composer_context, menuPreparer = ::filterMenu))
            addBehavior(HeaderBehavior::class, FilterHeaderBehavior(context, view, state.filterType!!))
            addBehavior(LifecycleBehavior::class, SelectionBehavior(state))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // The item is only ever hidden here, never shown again, and findItem with ?. skips a menu
        // that lacks it.
        if (FilterStore.getCount() == 0) {
            menu.findItem(R.id.folder_context_802)?.isVisible = false
        }
    }

    override fun onReset() {
        val database = GMDatabase.getInstance(context.applicationContext)
        val dao = database.composerDao()
        val state = this.state
        // Each stream is built only while it is null, so later resets keep the existing streams.
        // Items use buildQuery(false) and sections use buildQuery(true).
        if (state.itemsObservable == null) {
            val sortMode = state.sortOptions.sortMode.value
            val descending = state.sortOptions.descending.value
            Logger.debug(this, "Refreshing Composer list. sort: $sortMode desc: $descending")
            val query = buildQuery(false)
            ListPresenter.configureViewModel(this, dao.pagedTracks(QueryBuilder.composersQuery(query)))
        }
        if (state.sectionObservable == null) {
            val query = buildQuery(true)
            state.sectionObservable = dao.observeComposers(QueryBuilder.composersQuery(query)).toObservable()
        }
    }

    /**
     * The same lines are stored under every view mode, so switching modes keeps one line layout.
     */
    override fun showMetadata(lines: List<ListItem>) {
        for (viewMode in ViewModes.allModes) {
            state.metadataLines[viewMode] = lines
        }
    }

    override fun prepareLoad() {
        val lines: List<ListItem>
        // When no metadata model is saved for the current orientation, a single default line is
        // shown instead of the saved model.
        if (!PreferenceChecks.hasPreference("composerListState_metadataModel", isLandscape())) {
            val item = ListItem(0)
            item.setFormat("<align=left><typeface=sans-serif><size=16>%cp%")
            lines = listOf(item)
        } else {
            lines = createMetadataModels(state.currentMetadataModel.value)
        }
        showMetadata(lines)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val state: BaseDataSource<Folder> = this.state
        val sections = state.sectionObservable
        if (sections != null) {
            // Only the first emitted list is used. It is counted per sort mode into a SectionIndex
            // on the io scheduler and delivered on the main thread, and the subscription is kept
            // in state.disposables.
            val disposable = RxExtensions.subscribeSink(
                sections.subscribeOn(Schedulers.io())
                    .firstOrError()
                    .map { list ->
                        val sortMode = this.state.sortOptions.sortMode.value
                        SectionIndex(SectionPairs(list, sortMode).eachCount())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
            ) { sectionIndex -> updateSectionIndex(state, sectionIndex) }
            state.disposables.add(disposable)
        }
    }

    /**
     * Builds the composer query from the sort settings. Mode 28 with descending true gives a
     * single OrderBy on DATE_ADDED, adjusted by the sort modifier and marked descending. Mode 27
     * orders by COMPOSER, and any other mode gives no ordering. For sections, makePair splits the
     * ordering into section columns and the ordering that remains, and the mode's column is
     * appended to those section columns. Item queries use state.sortColumns() instead.
     */
    fun buildQuery(forSections: Boolean): QuerySpec {
        val state = this.state
        val sortModifier = state.sortOptions.sortModifier.value
        val sortOptions = state.sortOptions
        val sortMode = sortOptions.sortMode.value
        val descending = sortOptions.descending.value
        val sortColumns = when (sortMode) {
            27 -> listOf(ComposerColumn.COMPOSER)
            28 -> listOf(ComposerColumn.DATE_ADDED)
            else -> null
        }
        var orderBy: List<OrderBy> = if (sortColumns != null) {
            sortColumns.map { OrderBy(SortModifiers.toSortColumn(it, sortModifier), descending) }
        } else {
            emptyList()
        }
        val columns: List<NamedField>
        if (forSections) {
            val split = SortSplitter.makePair(sortModifier, orderBy)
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
        // A state that implements FilterableState builds the query itself through filter;
        // otherwise a plain QuerySpec with empty conditions is returned.
        val filterable = state as? FilterableState
        if (filterable != null) {
            return filterable.filter(columns, Conditions(), orderBy, null)
        }
        return QuerySpec(columns, Conditions(), orderBy)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val filterable = state as? FilterableState
        if (filterable != null) {
            // Only a filter marked temporary is cleared, and this happens before super.onDestroy
            // runs.
            val filter = filterable.currentFilter()
            if (filter != null && filter.isTemporary()) {
                clearFilter()
            }
        }
        super.onDestroy(owner)
    }

    /**
     * Keeps the presenter in the fragment's ViewModel store; ComposerFragment fills it on first
     * setup.
     */
    class PresenterHolder : PresenterViewModel<ComposerViewModel>()
}
