/*
 * Presents an album's detail screen: it reads the album id, name, art and filter from the launch
 * arguments into a DetailViewModel and builds five media buttons. It also saves an album-id query,
 * merged with any mergeable filter, into that model. initialize registers the pager, menu and
 * button presenters, then setupMenu adds header-dependent presenters and a menu binding.
 * hasHeader() picks both the layout and those presenters. onCreate restores state and repopulates
 * the pager, and onStart opens three lifecycle-scoped subscriptions: model updates, an artist-art
 * database query and UI events. Every playback action passes the album and filter to MediaActions,
 * PlaylistActions or PlaybackHelper, most of them with sort settings read from preferences.
 */
package app.albumdetail

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import common.PreferenceReader
import app.media.Episode
import app.media.Podcast
import app.dispatch2.FabShowAction as ActionCallback
import autodispose2.autoDispose
import app.functions.UiActionDispatcher
import app.media3.MediaActions
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaSessionPresenter
import app.lambda.SwitchLambda
import query.QueryBuilder
import query.QueryParams
import app.dispatch4.StateDispatcher
import app.query.ArtistSearchColumn
import app.ui.preferences.LifecycleUtilsKt
import app.menu.MenuUpdater
import app.backstack.BackstackStore as FabShowAction
import app.albumdetail.ActionReference
import ui.pager.ItemBinder
import ui.pager.TabPagerPresenter
import app.menu2.MenuHost
import app.coroutine.MediaUtils
import app.nav.screens.ArtistArtSelectorScreen as ArtSelectEntry
import app.nav.screens.LibraryViewSelectScreen as ArtistArtSelectorScreen
import app.nav.screens.NavigationEntry
import app.event.CountEvent
import io.reactivex.rxjava3.internal.functions.Functions
import app.helpers.LiveDataFlows
import app.helpers.MediaQueries
import app.helpers.ObservableUtils
import app.settings.ArtSelectAction
import app.actions.PlaybackHelper
import app.actions.ResourceUtils
import app.actions.PlaylistActions as TagEditorActions
import ui.detail.AlbumArtPresenter
import ui.detail.DetailPresenter
import viewstate.ViewStateAction as ViewModeMenu
import app.albumdetail.ViewModeMenu as MenuBinding
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import settings.AppPreferences
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.LifecycleOwner
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import app.ui.base.HostedPresenter
import app.ui.base.PresenterViewModel
import app.util5.AppUtils
import org.greenrobot.eventbus.EventBus
import app.action.InvokeAction
import app.albums2.AlbumIdQuery
import app.albums2.MergeableNode
import app.albums2.MergeableQuery
import app.container.MenuLifecycleObserver
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import app.viewmodel.BaseAdViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The arguments bundle is read only during construction; later work uses the copies held in state.
 */
open class AlbumDetailFragment(context: Context, arguments: Bundle) : HostedPresenter<AlbumDetailsView>(context) {

    val state: DetailViewModel = DetailViewModel()

    init {
        // An absent "_id" gives -1, and that value then also seeds the AlbumIdQuery and the art
        // lookup in onStart.
        val podcast = Podcast(arguments.getLong("_id", -1L))
        podcast.name = arguments.getString("albumartist", "")
        podcast.author = arguments.getString("artist_art", null)
        state.podcast = podcast
        state.filter = AppUtils.readFilter(arguments, "filter_type")
        state.transition = arguments.getString("transition", "none")
        // The query starts as a match on the album id alone; a filter under "filter_type" is
        // merged in only when it is a MergeableNode, so any other filter type leaves the id-only
        // query.
        val where_spec: MergeableQuery = AlbumIdQuery(state.podcast.id)
        val album_cursor = AppUtils.readFilter(arguments, "filter_type") as? MergeableNode
        if (album_cursor != null) {
            where_spec.mergeWith(album_cursor)
        }
        // The combined query is written to a new bundle, not to the incoming arguments, together
        // with trackCustomMetadataMode 12, and state.saveToBundle receives that bundle.
        val bundle = Bundle()
        AppUtils.writeFilter(bundle, where_spec, "filter_type")
        bundle.putInt("trackCustomMetadataMode", 12)
        state.saveToBundle(bundle)
        // One tab is set before any pages exist; onRefreshViewPagerEntries later replaces the
        // visible tab layout from state.tabs.entries.
        state.tabs.count = 1
        // Keys are the button view ids, and each definition's first argument runs 0 to 4 in the
        // same order as the entries; every callback is a bound method of this presenter wrapped in
        // InvokeAction.
        state.actionButtons.definitions = mapOf(
            Pair(
                R.id.mediaButtonPlay,
                MediaButtonDefinition(
                    0,
                    R.drawable.play_arrow_24dp,
                    ResourceUtils.getString(R.string.play),
                    InvokeAction(this::onPlay),
                    1,
                    160
                )
            ),
            Pair(
                R.id.mediaButton1,
                MediaButtonDefinition(
                    1,
                    R.drawable.shuffle_variant,
                    ResourceUtils.getString(R.string.shuffle_add),
                    InvokeAction(this::onAddToPlaylist),
                    1,
                    160
                )
            ),
            Pair(
                R.id.mediaButton2,
                MediaButtonDefinition(
                    2,
                    R.drawable.icon_shuffle_bac_v2,
                    ResourceUtils.getString(R.string.shuffle_song_list),
                    InvokeAction(this::onShuffle),
                    1,
                    160
                )
            ),
            Pair(
                R.id.mediaButton3,
                MediaButtonDefinition(
                    3,
                    R.drawable.ic_track_art_24dp,
                    ResourceUtils.getString(R.string.tag_editor),
                    InvokeAction(this::onTagEditor),
                    1,
                    160
                )
            ),
            Pair(
                R.id.mediaButton4,
                MediaButtonDefinition(
                    4,
                    R.drawable.playlist_add_black_24dp,
                    ResourceUtils.getString(R.string.enqueue),
                    InvokeAction(this::onEnqueue),
                    1,
                    160
                )
            )
        )
    }

    /**
     * Unlike the other actions, this one builds the album's track query itself and hands it to the
     * add-to-playlist flow instead of dispatching an action code.
     */
    private fun onAddToPlaylist() {
        val sort_mode = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortMode"
        )
        val descending = AppPreferences.prefs().getBoolean(
            "filteredAlbumListState_isDescending",
            false
        )
        val sort_modifier = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortModifier"
        )
        // PreferenceReader results are converted with toInt before use; onPlayNext and
        // onEnqueueShuffled read the same keys as ints straight from AppPreferences.
        val sortModeValue = sort_mode.toInt()
        val sortModifierValue = sort_modifier.toInt()
        val podcast = state.podcast
        val filter = state.filter
        PlaybackHelper.showAddToPlaylist(
            MediaQueries.queryAlbums(
                podcast,
                context,
                filter,
                sortModeValue,
                descending,
                sortModifierValue
            )
        )
    }

    /**
     * Sends action code 2 to dispatchTrackAction with the stored sort mode, direction and
     * modifier; onPlay sends 0, onPlayNext 1, onShuffle 5 and onEnqueueShuffled 6.
     */
    private fun onEnqueue() {
        val sort_mode = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortMode"
        )
        val descending = AppPreferences.prefs().getBoolean(
            "filteredAlbumListState_isDescending",
            false
        )
        val sort_modifier = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortModifier"
        )
        val sortModeValue = sort_mode.toInt()
        val sortModifierValue = sort_modifier.toInt()
        val podcast = state.podcast
        val filter = state.filter
        MediaActions.dispatchTrackAction(
            context,
            podcast,
            filter,
            2,
            sortModeValue,
            descending,
            sortModifierValue
        )
    }

    private fun onPlay() {
        val sort_mode = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortMode"
        )
        val descending = AppPreferences.prefs().getBoolean(
            "filteredAlbumListState_isDescending",
            false
        )
        val sort_modifier = PreferenceReader.read(
            0,
            "filteredAlbumListState_sortModifier"
        )
        val sortModeValue = sort_mode.toInt()
        val sortModifierValue = sort_modifier.toInt()
        val podcast = state.podcast
        val filter = state.filter
        MediaActions.dispatchTrackAction(
            context,
            podcast,
            filter,
            0,
            sortModeValue,
            descending,
            sortModifierValue
        )
    }

    /**
     * Same three preference keys and defaults as the other actions (0, false, 0), so with nothing
     * stored the dispatch is (1, 0, false, 0).
     */
    private fun onPlayNext() {
        val sort_mode = AppPreferences.prefs().getInt("filteredAlbumListState_sortMode", 0)
        val descending = AppPreferences.prefs().getBoolean("filteredAlbumListState_isDescending", false)
        val sort_modifier = AppPreferences.prefs().getInt("filteredAlbumListState_sortModifier", 0)
        val podcast = state.podcast
        val filter = state.filter
        MediaActions.dispatchTrackAction(context, podcast, filter, 1, sort_mode, descending, sort_modifier)
    }

    private fun onEnqueueShuffled() {
        val sort_mode = AppPreferences.prefs().getInt("filteredAlbumListState_sortMode", 0)
        val descending = AppPreferences.prefs().getBoolean("filteredAlbumListState_isDescending", false)
        val sort_modifier = AppPreferences.prefs().getInt("filteredAlbumListState_sortModifier", 0)
        val podcast = state.podcast
        val filter = state.filter
        MediaActions.dispatchTrackAction(context, podcast, filter, 6, sort_mode, descending, sort_modifier)
    }

    /**
     * Passes only the album and filter; no sort settings are read for the tag editor.
     */
    private fun onTagEditor() {
        val podcast = state.podcast
        val filter = state.filter
        TagEditorActions.openTagEditor(context, podcast, filter)
    }

    /**
     * The album's author is copied into the Episode description and the release date carried
     * across, and the arguments are written into the entry before it is posted on the default
     * EventBus.
     */
    private fun onArtSelect() {
        val dispatcher = EventBus.getDefault()
        val entry: NavigationEntry = ArtSelectEntry()
        val args = entry.arguments
        val podcast = state.podcast
        val episode = Episode(podcast.id)
        episode.description = podcast.author
        episode.name = podcast.name
        episode.date = podcast.releaseDate
        AppUtils.writeArtist(args, episode)
        dispatcher.post(entry)
    }

    /**
     * Runs as the menu binding's callback; the helper lookup returns null until setupMenu has
     * registered a presenter, and then only menu visibility for enqueueShuffled is adjusted here.
     */
    private fun filterMenu(menu: Menu) {
        val helper = filterMenuHelper
        if (helper != null) {
            helper.configureMenu(menu)
        }
        // Enqueue-shuffled is only offered when the count is non-zero
        if (CountEvent.getCount() == 0) {
            val item = menu.findItem(R.id.enqueueShuffled)
            if (item != null) {
                item.isVisible = false
            }
        }
    }

    /**
     * Looks up the same presenter class that setupMenu registers for the current hasHeader()
     * result, AlbumArtPresenter with a header and DetailPresenter without.
     */
    open val filterMenuHelper: DetailPresenter?
        get() = if (state.hasHeader()) findHandler(BaseAdViewModel::class, AlbumArtPresenter::class) else findHandler(BaseAdViewModel::class, DetailPresenter::class)

    /**
     * Does nothing while view is null; initialize calls it after its own registrations.
     */
    open fun setupMenu() {
        val scope_handle = view
        if (scope_handle != null) {
            // With a header, MenuUpdater receives the active flag and MediaSessionPresenter is
            // added; without one, MenuUpdater always gets false and ArtSelectAction wires
            // onArtSelect into the menu host.
            if (state.hasHeader()) {
                registerItem(BaseAdViewModel::class, MenuUpdater(this, scope_handle, active, false))
                registerItem(BaseAdViewModel::class, AlbumArtPresenter(scope_handle, state, active))
                registerItem(BaseAdViewModel::class, MediaSessionPresenter(scope_handle, state))
            } else {
                registerItem(BaseAdViewModel::class, MenuUpdater(this, scope_handle, false, false))
                registerItem(MenuHost::class, ArtSelectAction(state, this::onArtSelect))
                registerItem(BaseAdViewModel::class, DetailPresenter(scope_handle, state, active))
            }
            // Both menu layouts share this id-to-handler map; trackDefault opens the tag editor.
            val menu_items = mapOf(
                Pair(R.id.play, this::onPlay),
                Pair(R.id.playNext, this::onPlayNext),
                Pair(R.id.enqueue, this::onEnqueue),
                Pair(R.id.enqueueShuffled, this::onEnqueueShuffled),
                Pair(R.id.shuffle, this::onShuffle),
                Pair(R.id.playlistAdd, this::onAddToPlaylist),
                Pair(R.id.trackDefault, this::onTagEditor)
            )
            // Menu 2 needs both a header and active; with hasHeader() true but active false, menu
            // 1 is used while the layout is still fragment_album_details_2.
            registerItem(
                MenuHost::class,
                if (state.hasHeader() && active) {
                    MenuBinding(
                        R.menu.fragment_album_details_2,
                        menu_items,
                        this::filterMenu,
                        state
                    )
                } else {
                    MenuBinding(
                        R.menu.fragment_album_details_1,
                        menu_items,
                        this::filterMenu,
                        state
                    )
                }
            )
        }
    }

    /**
     * Ignores the stored sort preferences and always passes sort mode 3, ascending and modifier 0
     * with action code 5.
     */
    fun onShuffle() {
        val podcast = state.podcast
        val filter = state.filter
        MediaActions.dispatchTrackAction(context, podcast, filter, 5, 3, false, 0)
    }

    /**
     * The base onCreate runs first, then restoreState receives the pager refresh as its callback.
     */
    final override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        state.restoreState(owner, this::onRefreshViewPagerEntries)
    }

    /**
     * Each of the three subscriptions is bound to the owner's lifecycle through AutoDispose, so
     * they end with it.
     */
    final override fun onStart(owner: LifecycleOwner) {
        ObservableUtils.subscribeWith(
            LiveDataFlows.observeIn(
                state.updates,
                AndroidLifecycleScopeProvider.from(owner.lifecycle)
            ),
            SwitchLambda(1, this, state)
        )
        val context_ptr = context
        // Builds and caches the database only when no instance exists yet.
        val db_instance = GMDatabase.getInstance(context_ptr)
        val albumDao = db_instance.getGenreDao()
        // Selects only the ART column for the row whose ID equals the album id.
        val query = QueryParams(
            listOf(ArtistSearchColumn.ART),
            MediaUtils.whereEquals(ArtistSearchColumn.ID, state.podcast.id)
        )
        // The query runs on the io scheduler and results arrive on the main thread, where
        // StateDispatcher writes them into state.
        val source = albumDao.observeAlbumArtists(QueryBuilder.artistsQuery(query, null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val scopeHolder = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        val onNext = ObservableUtils.toConsumer(StateDispatcher(2, state, this))
        val onError = ObservableUtils.errorLogger()
        // RequestMax asks for an unbounded number of items; errors go to the logger and completion
        // does nothing.
        source.autoDispose(scopeHolder).subscribe(LambdaSubscriber(onNext, onError, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE))
        // UI events from state.events are delivered through lifecycleFlow to a UiActionDispatcher
        // constructed with this presenter and 7.
        ObservableUtils.subscribeWith(
            LifecycleUtilsKt.lifecycleFlow(
                owner,
                state.events
            ),
            UiActionDispatcher(this, 7)
        )
    }

    /**
     * Chooses layout 2 when the model reports a header, layout 1 otherwise.
     */
    override val layoutResId: Int get() {
        return if (state.hasHeader()) {
            R.layout.fragment_album_details_2
        } else R.layout.fragment_album_details_1
    }

    /**
     * All presenters are registered only when a view exists; setupMenu runs last so its menu
     * bindings follow the pager, item and button handlers.
     */
    final override fun initialize() {
        super.initialize()
        val scope_handle = view
        if (scope_handle != null) {
            registerItem(BaseAdViewModel::class, TabPagerPresenter(scope_handle, state))
            registerItem(BaseAdViewModel::class, ItemBinder(scope_handle, this, scope_handle, state))
            registerItem(MenuLifecycleObserver::class, MenuLifecycleObserver(this, scope_handle, state))
            registerItem(BaseAdViewModel::class, ActionCallback(scope_handle, ActionReference(this, 1), null))
            registerItem(BaseAdViewModel::class, FabShowAction(state))
            // The view-mode menu is keyed by the literal selector state name passed to
            // ArtistArtSelectorScreen.
            registerItem(MenuHost::class, ViewModeMenu(ArtistArtSelectorScreen("viewSelectState_albumArtistNorroLix")))
            setupMenu()
        }
    }

    /**
     * first throws NoSuchElementException if the BaseAdViewModel handlers hold no
     * TabPagerPresenter, so this must run after initialize has registered one.
     */
    private fun onRefreshViewPagerEntries() {
        val handlers = getHandlers(BaseAdViewModel::class)
        if (handlers != null) {
            (handlers.first { it.javaClass == TabPagerPresenter::class.java } as TabPagerPresenter).populatePages(true)
        }
        // The size is read after populatePages(true) so it reflects the refreshed entries; for
        // example three entries leave the tab strip visible.
        val size = state.tabs.entries.size
        val tabsView = view
        // The tab strip is only shown when there is more than one page
        if (size == 1) {
            tabsView?.tabStrip()?.visibility = View.GONE
        } else {
            tabsView?.tabStrip()?.visibility = View.VISIBLE
        }
    }

    /**
     * Typed to this presenter class; it declares no members of its own.
     */
    class Creator : PresenterViewModel<AlbumDetailFragment>()
}
