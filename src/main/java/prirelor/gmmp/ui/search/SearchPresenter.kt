/*
 * Runs the search screen: it turns (query text, summary flag) pairs into one database query per
 * search mode, combines the results into a SearchDetails and hands it to the view. Per-mode
 * display lines live in state.metadataLines, which is filled for every view mode at construction.
 * The query builder reads them to choose columns, and the display code reads them to render
 * results. onAttach builds the query pipeline and ties its subscription to the owner's ON_PAUSE
 * event. onStart pushes fresh metadata lines whenever the view mode or layout variant emits, and
 * onViewAttached registers the screen's recycler, toolbar, menu, context-menu and transition
 * behaviors.
 */
package prirelor.gmmp.ui.search

import actions.ActionBehavior
import actions.ViewActionBehavior
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import prefs.SettingsStore
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import behavior.IRecyclerView
import behavior.MenuItemBehavior
import behavior.ViewModeBehavior
import columns.AlbumColumns
import columns.ArtistSortField
import columns.ComposerColumns
import columns.GenreColumns
import columns.PlaylistColumns
import columns.SortableField
import columns.TableColumn
import columns.TrackColumns
import contextmenu.ContextMenuBehavior
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import a9.ArtistHelpers
import loaders.EmptySearchLoader
import menuhandlers.DefaultMenuHandler
import menuhandlers.DestinationMenuHandler
import menuhandlers.ResolverMenuHandler
import menuhandlers.StateMenuHandler
import menuhandlers.TransitionDestinationMenuHandler
import menuhandlers.TransitionNavigationMenuHandler
import menuhandlers.ViewMenuHandler
import menuhandlers.ViewStateMenuHandler
import metadata.MetadataLinesModel
import navigation.DestinationResolverImpl
import prefs.PrefKeys
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import querybuilder.ConditionGroup
import querybuilder.GroupBy
import querybuilder.QueryParams
import resources.AppResources
import results.SearchDetails
import rxutil.AutoDisposeUtil
import rxutil.RxSubscriptions
import searchdata.AlbumArtistSearchLoader
import searchdata.AlbumSearchLoader
import searchdata.ArtistSearchLoader
import searchdata.ComposerSearchLoader
import searchdata.FolderSearchLoader
import searchdata.GenreSearchLoader
import searchdata.KeywordTrackSearchLoader
import searchdata.NoResultsLoader
import searchdata.PlaylistSearchLoader
import searchdata.SearchContextMenuHandler
import searchdata.SearchResultsZipper
import searchdata.SearchState
import searchdata.SearchView
import searchdata.SearchViewModeCallback
import searchdata.TrackPathSearchLoader
import searchdata.TrackSearchLoader
import searchdata.YearSearchLoader
import tasks.PresenterMenuTask
import viewmode.MetadataColumn
import viewmode.ViewModeMenuBehavior
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SearchPresenter(context: Context) : BasePresenter<SearchView>(context) {

    override val layoutId = R.layout.frag_search

    /**
     * The preset list is indexed by search mode plus one, as read back in onAttach: mode 0
     * (artist) uses index 1, mode 4 (track path) index 5, and mode 10 (year) index 11. Index 0 is
     * never read by the query builder. The order of entries must stay in step with that mapping.
     */
    val state = SearchState(this).apply {
        // Each parseMetadataLines call takes the stored preference string and a fallback model
        // built in place. The track-detail preference appears twice because modes 4 and 8 both
        // display track rows.
        val metadataPresets = listOf(
                PrefKeys.createMetadataLines(0, "<align=left><typeface=sans-serif><size=20>%fn%"),
                // Artist
                SearchState.parseMetadataLines(artistLinesPref.value as String, AppResources.defaultArtistLines(false)),
                // Album Artist
                SearchState.parseMetadataLines(albumArtistLinesPref.value as String, AppResources.defaultAlbumArtistLines(false)),
                // Album
                SearchState.parseMetadataLines(albumLinesPref.value as String, AppResources.defaultAlbumLines(false)),
                // Title
                SearchState.parseMetadataLines(trackLinesPref.value as String, AppResources.defaultTrackLines(false)),
                SearchState.parseMetadataLines(trackDetailLinesPref.value as String, AppResources.defaultTrackLines(false)),
                // Genre Name
                SearchState.parseMetadataLines(genreLinesPref.value as String, MetadataLinesModel(0).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%ge%")
                }),
                SearchState.parseMetadataLines(folderLinesPref.value as String, MetadataLinesModel(0).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%fn%")
                }),
                SearchState.parseMetadataLines(playlistLinesPref.value as String, MetadataLinesModel(0).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%fn%")
                }),
                SearchState.parseMetadataLines(trackDetailLinesPref.value as String, AppResources.defaultTrackLines(false)),
                // Composer
                SearchState.parseMetadataLines(composerLinesPref.value as String, MetadataLinesModel(0).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%cp%")
                }),
                // Year
                SearchState.parseMetadataLines(yearLinesPref.value as String, MetadataLinesModel(0).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%yr%")
                }))

        // Every view mode receives the same list reference, so a change made to one mode's presets
        // is visible through all of them.
        MetadataColumn.viewModes.forEach { metadataLines[it] = metadataPresets }
    }

    /**
     * Carries (query text, summary flag) pairs; the Boolean picks between summary and detail row
     * limits when the queries are built.
     */
    val queryRelay = jg.a_2<Pair<String, Boolean>>()

    /**
     * View modes 18, 19, 22, 23 and 0 through 9 count as list modes and give false; any other mode
     * gives true. For example, view mode 12 returns true and view mode 5 returns false.
     */
    override fun isMetadataSelect(): Boolean {
        val viewMode = (state.viewModeState.viewMode().value as Number).toInt()
        val isListMode = when (viewMode) {
            18, 19, 22, 23 -> true
            in 0..9 -> true
            else -> false
        }
        return !isListMode
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // The 275 ms figure matches the delay used for the options menu task.
        val debouncedQueries = queryRelay.j(275L, TimeUnit.MILLISECONDS).m(e9.a_2.e)
        // Maps each pair to a SearchDetails by building one loader per entry of searchModes, in
        // that list's order, then combining them.
        val searchMapper = nf.h_2<Pair<String, Boolean>, SearchDetails> { queryPair ->
            val searchModes = listOf(0, 1, 2, 9, 5, 8, 7, 4, 6, 3, 10)

            val searchSources = searchModes.map { searchMode ->
                val query = queryPair.first
                val summary = queryPair.second

                // The database is built once, on first need, and stored back in
                // GMDatabase.instance so later modes and later queries reuse it.
                val database = GMDatabase.getInstance(context.applicationContext)

                // Builds LIKE patterns from the query. For "foo  bar", mode 3 gets "%foo%bar%",
                // modes 2 and 8 get one pattern per word ("%foo%", "%bar%"), and mode 6 gets
                // "%/%foo%bar%/%".
                val queryPattern = when (searchMode) {
                    2, 8 ->
                        splitWords(this@SearchPresenter, query).map { "%$it%" }
                    6 ->
                        listOf("%/%${query.replace("\\s+".toRegex(), "%")}%/%")
                    else ->
                        listOf("%${query.replace("\\s+".toRegex(), "%")}%")
                }

                // The columns the patterns are matched against; modes 4 and 6 both match on the
                // track URI.
                val ftsPredicates: List<TableColumn> = when (searchMode) {
                    0 -> listOf(ArtistSortField.ARTIST)
                    1 -> listOf(SortableField.getAliasedAlbumArtistField())
                    2 -> listOf(AlbumColumns.ALBUM, SortableField.getAliasedAlbumArtistField())
                    3 -> listOf(TrackColumns.NAME)
                    4 -> listOf(TrackColumns.URI)
                    5 -> listOf(GenreColumns.GENRE)
                    6 -> listOf(TrackColumns.URI)
                    7 -> listOf(PlaylistColumns.URI)
                    8 -> listOf(TrackColumns.NAME, AlbumColumns.ALBUM, ArtistSortField.ARTIST)
                    9 -> listOf(ComposerColumns.COMPOSER)
                    10 -> listOf(TrackColumns.YEAR)
                    else -> emptyList()
                }

                // Several columns: each word must match at least one of them.
                val ftsPredicate = if (ftsPredicates.size > 1) {
                    // One OR group per pattern, later joined by the AND group. Mode 8 with "foo
                    // bar" needs "foo" in name, album or artist, and "bar" in one of them too. A
                    // blank query here gives no groups at all.
                    queryPattern.map { pattern ->
                        ConditionGroup(ftsPredicates.map { column -> ArtistHelpers.likePredicate(column, pattern) }, "OR")
                    }
                } else {
                    // Single-column modes never split the query, so queryPattern holds exactly one
                    // pattern and first() finds it.
                    val uniqueColumn = ftsPredicates.firstOrNull()

                    if (uniqueColumn != null) {
                        listOf(ArtistHelpers.likePredicate(uniqueColumn, queryPattern.first()))
                    } else {
                        emptyList()
                    }
                }

                // Sort columns per mode; modes 4, 6 and 7 add none.
                val sortColumns: List<TableColumn> = when (searchMode) {
                    0 -> listOf(ArtistSortField.ARTIST)
                    1 -> listOf(SortableField.getAliasedAlbumArtistField())
                    2 -> listOf(AlbumColumns.ALBUM)
                    3 -> listOf(TrackColumns.NAME)
                    5 -> listOf(GenreColumns.GENRE)
                    8 -> listOf(TrackColumns.NAME)
                    9 -> listOf(ComposerColumns.COMPOSER)
                    10 -> listOf(TrackColumns.YEAR)
                    else -> emptyList()
                }

                // The !! needs an entry for the current view mode, which the init block supplies
                // for every mode in MetadataColumn.viewModes. The searchMode + 1 offset matches
                // the preset order set up there.
                val cellLines = state.metadataLines[state.viewModeState.viewMode().value]!![searchMode + 1].totalLines
                // Cell columns come first, and distinct() drops a sort column the cells already
                // include, so mode 0 never asks for ARTIST twice.
                val aliasedColumnsSort = (cellLines.toList() + sortColumns).distinct()

                // Modes 4 and 6 ignore the state limits. In summary they get 1000; in detail they
                // get 0 when the query is longer than one character and 1000 otherwise. For
                // example, a detail search of "ab" in mode 6 uses 0, and "a" uses 1000.
                val limit = if (summary) {
                    if (searchMode != 4 && searchMode != 6) {
                        state.summaryLimit
                    } else {
                        1000
                    }
                } else if (searchMode != 4 && searchMode != 6) {
                    state.detailLimit
                } else if (query.length > 1) {
                    0
                } else {
                    1000
                }

                // The outer AND group joins all predicates; with a single column it holds just one
                // LIKE.
                val searchSpec = QueryParams(aliasedColumnsSort, ConditionGroup(ftsPredicate, "AND"),
                        limit = limit)

                // Modes that SearchState does not list as searchable still produce an entry, so
                // the zipper receives one source per mode in every case.
                if (!SearchState.searchableModes().contains(searchMode)) {
                    wf.e_2(kf.r_2.e(queryPair), EmptySearchLoader)
                } else {
                    // Every branch wraps the same queryPair the same way; only the loader differs.
                    when (searchMode) {
                        0 -> wf.e_2(kf.r_2.e(queryPair), ArtistSearchLoader(database, searchSpec))
                        1 -> wf.e_2(kf.r_2.e(queryPair), AlbumArtistSearchLoader(database, searchSpec))
                        2 -> wf.e_2(kf.r_2.e(queryPair), AlbumSearchLoader(database, searchSpec))
                        3 -> wf.e_2(kf.r_2.e(queryPair), TrackSearchLoader(database, searchSpec))
                        // The path loader also receives the summary flag, the presenter and the
                        // raw pair, not just the spec.
                        4 -> wf.e_2(kf.r_2.e(queryPair),
                                TrackPathSearchLoader(database, searchSpec, summary, this@SearchPresenter, queryPair))
                        5 -> wf.e_2(kf.r_2.e(queryPair), GenreSearchLoader(database, searchSpec))
                        6 -> wf.e_2(kf.r_2.e(queryPair),
                                FolderSearchLoader(database, searchSpec, summary, this@SearchPresenter, queryPair))
                        7 -> wf.e_2(kf.r_2.e(queryPair), PlaylistSearchLoader(database, searchSpec))
                        8 -> wf.e_2(kf.r_2.e(queryPair), KeywordTrackSearchLoader(database, searchSpec))
                        9 -> wf.e_2(kf.r_2.e(queryPair), ComposerSearchLoader(database, searchSpec))
                        10 -> {
                            // The year spec keeps the columns and conditions and adds grouping by
                            // year. limit is not passed, so QueryParams' default applies instead
                            // of the limit computed above.
                            val yearSpec = QueryParams(searchSpec.columns, searchSpec.where,
                                    groupBy = GroupBy(listOf(TrackColumns.YEAR)))
                            wf.e_2(kf.r_2.e(queryPair), YearSearchLoader(database, yearSpec))
                        }
                        else -> wf.e_2(kf.r_2.e(queryPair), NoResultsLoader)
                    }
                }
            }

            // SearchResultsZipper gets the same mode order used to build searchSources, so the
            // i-th source lines up with searchModes[i].
            wf.i_2(searchSources, SearchResultsZipper(searchModes)).d() as SearchDetails
        }

        val results = uf.t_2(debouncedQueries, searchMapper).m(jf.b_2.a())
        // The subscription ends at the owner's ON_PAUSE, so onAttach must run again to resume it.
        // Results that arrive while no view is attached are dropped.
        RxSubscriptions.subscribeLogged(
                a6.f_2.j(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE))
                        .b(results)) { details ->
            view?.let { view ->
                val viewMode = (state.viewModeState.viewMode().value as Number).toInt()
                // View mode and lines are read when a result arrives, not when its query was
                // built, so a mode change in between shows the newer mode's lines.
                view.showResults(details, viewMode, state.metadataLines[state.viewModeState.viewMode().value]!!)
            }
        }
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)

        // The delay is 275 ms when uiSettings_transitionAnimations is on or unset, and 0
        // otherwise.
        jf.b_2.a().d(PresenterMenuTask(6, this, menu),
                if (SettingsStore.settings.getBoolean("uiSettings_transitionAnimations", true))
                    275L else 0L, TimeUnit.MILLISECONDS)
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // Both subscriptions below are bound to this provider built from the owner's lifecycle.
        val lifecycle = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)

        // A layout-variant or view-mode emission only re-sends metadata lines; it does not rerun
        // the search.
        RxSubscriptions.subscribeLogged(AutoDisposeUtil.bindTo(state.viewModeState.layoutVariant(), lifecycle)) {
            pushResults(this@SearchPresenter)
        }

        RxSubscriptions.subscribeLogged(AutoDisposeUtil.bindTo(state.viewModeState.viewMode(), lifecycle)) {
            pushResults(this@SearchPresenter)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Nothing is registered when no view is attached.
        view?.let { view ->
            addBehavior(IRecyclerView::class, ViewModeMenuBehavior(R.menu.menu_gm_shared_view_mode, state))
            addBehavior(IRecyclerView::class, ViewModeBehavior(state, SearchViewModeCallback(this)))
            addBehavior(LifecycleBehavior::class, RecyclerBehavior(
                    context, view, state))
            addBehavior(LifecycleBehavior::class, ToolbarBehavior(this, view))

            addBehavior(ContextMenuBehavior::class, ContextMenuBehavior(context, R.menu.menu_gm_context_search,
                    SearchContextMenuHandler(this)))

            // This one TransitionBehavior instance is shared by the lifecycle slot and three menu
            // handlers. Each destination handler gets its own DestinationResolverImpl.
            val adapterTransitionBehavior = TransitionBehavior(state)
            addBehavior(LifecycleBehavior::class, adapterTransitionBehavior)
            addBehavior(MenuItemBehavior::class, ViewMenuHandler(adapterTransitionBehavior))
            addBehavior(MenuItemBehavior::class, TransitionNavigationMenuHandler(adapterTransitionBehavior, DestinationResolverImpl()))
            addBehavior(MenuItemBehavior::class, TransitionDestinationMenuHandler(adapterTransitionBehavior, DestinationResolverImpl()))
            addBehavior(MenuItemBehavior::class, ViewStateMenuHandler())
            addBehavior(MenuItemBehavior::class, ViewMenuHandler(view))
            addBehavior(MenuItemBehavior::class, DefaultMenuHandler())
            addBehavior(MenuItemBehavior::class, StateMenuHandler(state))
            addBehavior(MenuItemBehavior::class, ViewStateMenuHandler(view))
            addBehavior(MenuItemBehavior::class, DestinationMenuHandler(DestinationResolverImpl()))
            addBehavior(MenuItemBehavior::class, ResolverMenuHandler(DestinationResolverImpl()))

            addBehavior(ActionBehavior::class, ViewActionBehavior(context, view))
        }
    }

    class SearchPresenterFactory : PresenterFactoryBase<SearchPresenter>()

    companion object {

        //
        // Helpers
        //

        @JvmStatic
        fun splitWords(presenter: SearchPresenter, query: String): ArrayList<String> {
            // Splits on runs of whitespace and drops blank pieces, so "  a b" gives ["a", "b"] and
            // an empty query gives an empty list.
            return Regex("\\s+").split(query).filterNotTo(ArrayList()) {
                it.isBlank()
            }
        }

        @JvmStatic
        fun pushResults(presenter: SearchPresenter) {
            val state = presenter.state
            // Despite its name, searchMode holds the current view mode and is used as the key into
            // metadataLines.
            val searchMode = (state.viewModeState.viewMode().value as Number).toInt()
            val view = presenter.view
            val metadataLines = state.metadataLines[searchMode]

            // Does nothing when no view is attached or the view mode has no metadata entry. Only
            // the lines are sent, not any search results.
            if (view != null && metadataLines != null) {
                view.updateMetadataLines(searchMode, metadataLines)
            }
        }
    }
}
