/*
 * Builds and drives a details screen for a single album artist, starting from the extras bundle it
 * is constructed with. The constructor fills the shared state object, restores it from a freshly
 * built bundle, and then forces the pager to position 1. When the view attaches, the presenter
 * registers a set of behaviors that all read the same state. onAttach re-runs the pager refresh
 * whenever that state changes, and onStart ties a visibility stream and a database query for the
 * artist to the owner's lifecycle. The menu handlers pass the current artist and filter, plus sort
 * settings read from SettingsStore, to playback, playlist and tag-editor helpers.
 */
package prirelor.gmmp.ui.albumartist.details

import a6.ScopedDisposal
import a9.ArtistHelpers
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import c9.PlaylistDialog
import c9.TagEditor
import e8.ArtistFilter
import e8.ArtistIdFilter
import settings.UiSettings
import ec.ArtSelectDialog
import ec.ViewSelectState
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prefs.SettingsStore
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerWithFabBehavior
import i8.Artist
import i8.ArtistDetails
import jf.UiSchedulers
import od.StateManager
import pd.MenuBehavior
import pd.MenuBehaviorConfig
import r8.Query
import s8.ArtistSortField
import sd.ArtSelectBehavior
import x8.ShuffleChangeEvent
import xa.AlbumArtistDetailsState
import xa.AlbumArtistDetailsView
import xa.ArtistListConsumer
import y8.bind
import y8.createAddToPlaylist
import y8.subscribeBy
import y8.subscribeUsing
import yd.ViewSelectBehavior
import org.greenrobot.eventbus.EventBus

/**
 * Presenter for the [AlbumArtistDetailsView]
 */
class AlbumArtistDetailsPresenter(context: Context, extras: Bundle) :
        BaseContainerPresenter<AlbumArtistDetailsView>(context) {

    /**
     * This single state instance is handed to the pager, fab, container, transition and art
     * behaviors, so any change made here is seen by all of them.
     */
    val state = AlbumArtistDetailsState()

    @JvmField
    val layoutRes = R.layout.frag_artist_details

    override val layoutId get() = layoutRes

    init {

        // Missing extras fall back to defaults: "_id" to -1, "albumartist" to an empty string,
        // "artist_art" to null, and "transition" to "none".
        val artist = ArtistDetails(extras.getLong("_id", -1))
        artist.albumArtist = extras.getString("albumartist", "")
        artist.artArt = extras.getString("artist_art", null)

        state.artist = artist
        state.filter = ArtistHelpers.readFilter(extras, "filter_type")
        state.transition = extras.getString("transition", "none")

        // This filter pins the artist id, and every merge below starts from it.
        val artistIdFilter = ArtistIdFilter(state.currentArtist().id, 0)
        var artistFilter: ArtistFilter = artistIdFilter

        (ArtistHelpers.readFilter(extras, "filter_type") as? ArtistFilter)?.let {
            // If merge returns null, or the extra is absent or not an ArtistFilter, artistFilter
            // stays as the id-only filter.
            it.merge(artistIdFilter)?.let { merged ->
                artistFilter = merged
            }
        }

        // A new bundle is built instead of reusing extras, so restore sees only the merged filter
        // and the integer 12 under "trackCustomMetadataMode".
        val bundle = Bundle().also {
            ArtistHelpers.putFilter(it, artistFilter, "filter_type")
            it.putInt("trackCustomMetadataMode", 12)
        }

        StateManager.restore(state, bundle)

        // This is set after restore, so it overrides any pager position that restore may have
        // loaded.
        state.pager.position = 1
    }

    /**
     * When visible is true, the artist is pushed to the view; otherwise only the action state is
     * toggled. In both cases the flag passed is !debugEnabled.
     */
    fun refreshView(artist: ArtistDetails, visible: Boolean) {

        view?.apply {

            when(visible) {
                true -> {
                    setArtist(artist, !debugEnabled)
                }

                else -> {
                    setActionsEnabled(!debugEnabled)
                }
            }
        }
    }

    /**
     * After this call, every state change on owner runs onRefreshViewPagerEntries.
     */
    override fun onAttach(owner: LifecycleOwner) {

        // Start observing state changes
        StateManager.observe(state, owner, ::onRefreshViewPagerEntries)
    }

    private fun onRefreshViewPagerEntries() {

        // The behavior is matched by exact class equality, so subclasses do not match, and first
        // throws if no registered behavior matches.
        findBehaviors(LifecycleBehavior::class)?.let { behaviors ->
            (behaviors.first { it.javaClass == ViewPagerBehavior::class.java } as ViewPagerBehavior).refreshPages(true)
        }

        // A pager holding exactly 1 item hides the tabs; any other count, including 0, shows them.
        when (state.pager.items.size) {
            1 -> view?.tabLayout?.visibility = View.GONE
            else -> view?.tabLayout?.visibility = View.VISIBLE
        }
    }

    override fun onStart(owner: LifecycleOwner) {

        // The subscription is disposed by the lifecycle scope, so nothing here needs to
        // unsubscribe it by hand.
        state.visibleFlow.bind(AndroidLifecycleScopeProvider.from(owner.lifecycle))
                .subscribeBy { visible ->
            view?.apply {

                refreshView(state.currentArtist(), visible)

                if(visible) {

                    // On becoming visible, the stored transition name starts; on becoming hidden,
                    // its shared element is removed.
                    startTransition(state.transition)

                } else {

                    findBehavior(
                            LifecycleBehavior::class,
                            TransitionBehavior::class)
                            ?.removeSharedElement(state.transition)
                }
            }
        }

        val context = context

        // The application context is passed so the database instance does not hold the screen's
        // context.
        val database = GMDatabase.getInstance(context.applicationContext)

        // The query selects rows whose ID equals the current artist's id, sorted by ART. It runs
        // on the background scheduler and delivers results on the main thread.
        val artistQuery = database.dao().rawQuery(Query(ArtistHelpers.sortBy(ArtistSortField.ART), ArtistHelpers.whereEquals(ArtistSortField.ID, state.currentArtist().id)))
                .subscribeOn(UiSettings.backgroundScheduler)
                .observeOn(UiSchedulers.mainThread())

        // Query results go to ArtistListConsumer, which receives both this presenter and state. It
        // is disposed with the owner's lifecycle.
        ScopedDisposal.converter(AndroidLifecycleScopeProvider.from(owner.lifecycle))
                .convert(artistQuery)
                .subscribeUsing(ArtistListConsumer(this, state))
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        val state = state
        val artist = state.currentArtist()

        view?.apply {

            // The transition restarts only when the screen is visible and debug mode is off.
            if (state.visibleFlow.value && !debugEnabled) {
                startTransition(state.transition)
            }

            refreshView(artist, state.visibleFlow.value)

            bindArtist(artist)

            // This only hides the tabs; unlike onRefreshViewPagerEntries, it never makes them
            // visible again.
            if (state.pager.items.size == 1) {
                tabLayout.visibility = View.GONE
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        view?.apply {

            val state = state

            // Behaviors are registered under a category class. onRefreshViewPagerEntries later
            // searches the LifecycleBehavior category for this ViewPagerBehavior.
            addBehavior(LifecycleBehavior::class, ViewPagerBehavior(this, state))

            addBehavior(MenuBehavior::class, ArtSelectBehavior(state, ::onArtSelect))

            // Each menu id maps to a handler below, and filterMenu adjusts the menu's items.
            addBehavior(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_artist_details,
                    mapOf(
                            R.id.menuPlay to ::onPlay,
                            R.id.menuPlayNext to ::onPlayNext,
                            R.id.menuEnqueue to ::onEnqueue,
                            R.id.menuEnqueueShuffled to ::onEnqueueShuffled,
                            R.id.menuShuffle to ::onShuffle,
                            R.id.menuAddToPlaylist to ::onAddToPlaylist,
                            R.id.menuTagEditor to ::onTagEditor),
                    ::filterMenu))

            addBehavior(LifecycleBehavior::class, ToolbarBehavior(this@AlbumArtistDetailsPresenter, this, false))

            addBehavior(LifecycleBehavior::class, ViewPagerWithFabBehavior(this, this@AlbumArtistDetailsPresenter, this, state))

            addBehavior(FragmentContainerBehavior::class, FragmentContainerBehavior(this@AlbumArtistDetailsPresenter, this, state))

            // The fab uses the same fixed arguments as onShuffle and ignores the saved sort
            // settings.
            addBehavior(LifecycleBehavior::class, FabBehavior(this, {
                ArtistHelpers.startPlayback(this@AlbumArtistDetailsPresenter.context, state.currentArtist(),
                        state.currentFilter(),
                        5,
                        3,
                        false,
                        0)
            }, null))

            addBehavior(LifecycleBehavior::class, TransitionBehavior(state))

            // The string is the key this selection state is stored under. Changing it would lose
            // any previously saved selection.
            val viewSelectState = ViewSelectState("viewSelectState_albumArtistNorroLix")
            addBehavior(MenuBehavior::class, ViewSelectBehavior(viewSelectState))
        }
    }

    private fun onArtSelect() {
        // The dialog is not shown directly; it is posted on the default EventBus for a subscriber
        // to handle.
        val bus = EventBus.getDefault()
        val dialog = ArtSelectDialog()
        val args = dialog.extras
        val artist = state.currentArtist()
        // A new Artist is built with the current id, art URI, album artist and filter, and written
        // into the dialog's extras.
        ArtistHelpers.putArtist(args, Artist(artist.id).also { it.artUri = artist.artArt; it.albumArtist = artist.albumArtist; it.filter = artist.filter })
        bus.post(dialog)
    }

    private fun onPlay() {
        // onPlay, onPlayNext, onEnqueue and onEnqueueShuffled read the same three settings, using
        // defaults 0, false and 0. They differ only in the integer passed after the filter: 0, 1,
        // 2 and 6 respectively.
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)
        ArtistHelpers.startPlayback(context, state.currentArtist(),
                state.currentFilter(),
                0,
                sortMode,
                isDescending,
                sortModifier)
    }

    private fun onPlayNext() {
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)
        ArtistHelpers.startPlayback(context, state.currentArtist(),
                state.currentFilter(),
                1,
                sortMode,
                isDescending,
                sortModifier)
    }

    private fun onEnqueue() {
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)
        ArtistHelpers.startPlayback(context, state.currentArtist(),
                state.currentFilter(),
                2,
                sortMode,
                isDescending,
                sortModifier)
    }

    private fun onEnqueueShuffled() {
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)
        ArtistHelpers.startPlayback(context, state.currentArtist(),
                state.currentFilter(),
                6,
                sortMode,
                isDescending,
                sortModifier)
    }

    private fun onShuffle() {
        // Unlike the handlers around it, onShuffle passes fixed values and reads no settings.
        ArtistHelpers.startPlayback(context, state.currentArtist(),
                state.currentFilter(),
                5,
                3,
                false,
                0)
    }

    private fun onAddToPlaylist() {
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDescending = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortModifier = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)
        val artist = state.currentArtist()
        val filter = state.currentFilter()
        // The playlist request is built from the same three sort settings plus the current artist
        // and filter.
        PlaylistDialog.show(
                createAddToPlaylist(
                        sortMode,
                        sortModifier,
                        context,
                        filter,
                        artist,
                        isDescending))
    }

    private fun onTagEditor() {
        // The current artist and filter are passed straight to the tag editor.
        TagEditor.open(context,
                state.currentArtist(),
                state.currentFilter())
    }

    private fun filterMenu(menu: Menu) {

        //  Set visibility of menu items
        if(ShuffleChangeEvent.shuffleMode() == 0) {

            menu.findItem(R.id.menuEnqueueShuffled)?.isVisible = false
        }
    }

    /**
     * Factory only supplies the type argument to its base class.
     */
    class Factory : PresenterFactoryBase<AlbumArtistDetailsPresenter>()
}
