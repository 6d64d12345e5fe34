/*
 * Presents the genre list through one genre model, chosen from the bundle's filter, which holds
 * the shared state: sort settings, cached list, sections stream, lines cache and disposables.
 * clearCache builds the paged genre query and the sections stream only when the model lacks them.
 * subscribeToDataSource then maps section data to a SectionsResult for the view. Both rely on
 * createRequest to turn the current sort settings into a Query. onViewReady attaches the menu,
 * recycler, filter, context menu and transition behaviors once a view exists.
 */
package prirelor.gmmp.ui.genre.list

import android.content.Context
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import artistmodel.ArtistGenreModel
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import pd.FilterMetadataKey
import pd.MenuBehavior
import categories.MetadataCategories
import contextmenu.ContextMenuBehavior
import entities.Section
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import filter.ArtistFilter
import filterable.FilterableModel
import filterbehavior.FilterBehavior
import filtercontext.ContextMenuKey
import filtercontext.FilterContextMenuBehavior
import genremodel.GenreModel
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.metadata.BaseMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import helpers.asList
import helpers.asSingletonList
import helpers.buildSectionMap
import helpers.getFilterFromBundle
import helpers.hasKeyInState
import app.logging.logDebug as logD
import lines.MetadataLinesModel
import listing.ListView
import metadata.MetadataModel
import metadataselect.MetadataSelectBehavior
import query.ArtistSortItem
import query.Query
import query.QueryBuilder
import query.QueryOptions
import sections.SectionsResult
import settings.UiSettings
import shuffle.ShuffleSettings
import sort.SortField
import sortmenu.SortMenuBehavior
import support.SectionsInput
import support.subscribeOnNext
import viewmode.DragUtils
import viewmode.ViewModeBehavior

class GenreListPresenter(context: Context, args: Bundle) : BaseMetadataListPresenter(context) {

    val genreModel: GenreModel

    class PresenterRef : PresenterFactoryBase<GenreListPresenter>()

    init {
        /**
         * An ArtistFilter in the bundle yields an ArtistGenreModel bound to that filter; any other
         * filter, or no filter_type key, gives a plain GenreModel.
         */
        genreModel =
                if (args.containsKey("filter_type")) {
                    when (val filter = getFilterFromBundle(args, "filter_type")) {

                        is ArtistFilter -> ArtistGenreModel(filter, this)

                        else -> GenreModel(this)
                    }
                } else {
                    GenreModel(this)
                }

        /**
         * Whichever model type was chosen, the filter is stored on it so both filter behaviors in
         * onViewReady receive the same object.
         */
        genreModel.metadataFilter = getFilterFromBundle(args, "filter_type")
    }

    override val layoutId get() = R.layout.frag_genre_list

    override fun getViewModel() = genreModel

    override fun clearCache() {
        val database = GMDatabase.getInstance(context.applicationContext)
        val genreDao = database.genreDao()

        // The paged list is built only when no cached model exists, so a retained list is kept; it
        // orders by ID over the line-based request from createRequest(false).
        if (genreModel.cachedModel == null) {
            logD("Refreshing genre list. sort: ${genreModel.sortModel.sortField.value} desc: ${genreModel.sortModel.sortDesc.value}")

            val request = createRequest(false)

            setupPagedList(genreDao.queryGenres(QueryBuilder.build(request, "genres", asList(SortField.ID), null)))
        }

        // The sections stream is likewise created once and kept on the model, using the grouping
        // request from createRequest(true).
        if (genreModel.sectionsObservable == null) {
            genreModel.sectionsObservable = genreDao.sections(createRequest(true))
        }
    }

    override fun setLines(lines: List<MetadataLinesModel>?) {
        // Every id in DragUtils.ids gets the same list reference, and a null argument is stored as
        // null.
        DragUtils.ids.forEach {
            genreModel.linesCache[it] = lines
        }
    }

    override fun resetLines() {
        // Without a saved metadata model in state, one default line with the genre placeholder is
        // used; otherwise the saved value is parsed, and the cast throws if linesLiveData does not
        // hold a String.
        if (!hasKeyInState("genreListState_metadataModel", state)) {
            val line = MetadataLinesModel(0)
            line.add("<align=left><typeface=sans-serif><size=16>%ge%")
            setLines(asList(line))
        } else {
            setLines(parseMetadataLines(genreModel.linesLiveData.value as String))
        }
    }

    override fun subscribeToDataSource(lifecycleOwner: LifecycleOwner) {
        super.subscribeToDataSource(lifecycleOwner)

        // Skipped when no sections stream has been set. The sort field is read inside the mapper,
        // so each emission is grouped by the sort field current at that moment, and a null sort
        // field throws.
        genreModel.sectionsObservable?.let { observable ->
            val mapper = nf.h_2 { genres: List<Section> ->
                val sortField = genreModel.sortModel.sortField.value!!.toInt()
                SectionsResult(buildSectionMap(SectionsInput(genres, sortField)))
            }
            val mapped = sf.n_2(sf.f_2(observable.r(UiSettings.logError)), mapper)
                    .n(jf.b_2.a())

            // The subscription ends at the owner's ON_PAUSE; each result is stored on the model
            // before the view updates, and the disposable is also kept in the model's disposables.
            a6.f_2.j(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                    .a(mapped)
                    .subscribeOnNext { sections ->
                        genreModel.sectionsResult = sections

                        (view as ListView<Section>?)?.update(sections)
                    }.let { disposable ->
                        genreModel.disposables.a(disposable)
                    }
        }
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Only a filtering model has its cache cleared, and this happens before super.onAttach, so
        // the base attach already sees the cleared state.
        if ((genreModel as? FilterableModel)?.filterState?.isFiltering() == true) {
            resetCachedModel()
        }

        super.onAttach(lifecycleOwner)
    }

    fun createRequest(groupInSections: Boolean): Query {
        // Only sorting by genre (7) or by date added (18) groups into sections
        val linesGroups =
                if (groupInSections) {
                    // With groupInSections true, any other sort field gives an empty group list,
                    // so no sectioning is requested; with false, the model's current lines are
                    // used instead.
                    when (genreModel.sortModel.sortField.value!!.toInt()) {
                        7 -> {
                            asList(SortField.GENRE)
                        }
                        18 -> {
                            asList(SortField.DATE_ADDED)
                        }
                        else -> {
                            null
                        }
                    } ?: emptyList()
                } else {
                    genreModel.getLinesList()
                }

        val sortField = genreModel.sortModel.sortField.value!!.toInt()
        val sortDesc = genreModel.sortModel.sortDesc.value!!

        // Example: sortField 18 with sortDesc true gives [ArtistSortItem(DATE_ADDED, true)];
        // sortField 3 gives an empty list.
        val sortGroups =
                when (sortField) {
                    7 -> {
                        asList(SortField.GENRE)
                    }
                    18 -> {
                        asList(SortField.DATE_ADDED)
                    }
                    else -> {
                        null
                    }
                }?.map { field ->
                    ArtistSortItem(field, sortDesc)
                } ?: emptyList()

        // Filterable models build the query themselves; other models, or a null from createQuery,
        // get a plain Query with the same groups.
        return (genreModel as? FilterableModel)
                ?.createQuery(linesGroups, QueryOptions(), sortGroups, null)
                ?: Query(linesGroups, QueryOptions(), sortGroups)
    }

    override fun onViewReady() {
        (view as ListView<Section>?)?.let { listView ->
            addBehavior(MenuBehavior::class, ViewModeBehavior(
                    R.menu.menu_gm_shared_view_mode,
                    genreModel))

            addBehavior(MenuBehavior::class, SortMenuBehavior(
                    R.menu.menu_gm_sort_genre_list,
                    genreModel))

            addBehavior(MenuBehavior::class, MetadataSelectBehavior(
                    MetadataModel(
                            "genreListState_metadataModel",
                            15,
                            R.raw.metadata_select_genre,
                            "genreListState_metadataCategoryIndex",
                            MetadataCategories
                                    .forLines(asSingletonList("%ge%"))
                                    .toTypedArray(),
                            "/gmmp/custom_genrelist_metadata.json"
                    )
            ))

            addBehavior(LifecycleBehavior::class, RecyclerBehavior(
                    context,
                    listView,
                    genreModel))

            addBehavior(FilterMetadataKey::class, FilterBehavior(genreModel.metadataFilter))

            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(
                    context = context,
                    menuRes = R.menu.menu_gm_context_genre,
                    onMenuReady = ::filterMenu
            ))

            addBehavior(ContextMenuKey::class, FilterContextMenuBehavior(
                    context,
                    listView,
                    genreModel.metadataFilter,
                    1))

            addBehavior(LifecycleBehavior::class, TransitionBehavior(
                    genreModel))
        }
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // Shuffle mode 0 hides the enqueue-shuffled entry; findItem returns null when the menu
        // lacks that id, and then nothing changes.
        if (ShuffleSettings.getShuffleMode() == 0) {
            menu.findItem(R.id.menuContextEnqueueShuffled)?.let {
                it.isVisible = false
            }
        }
    }
}
