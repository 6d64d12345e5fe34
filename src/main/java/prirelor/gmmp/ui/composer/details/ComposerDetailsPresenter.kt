/*
 * Drives a composer details screen: the constructor turns the argument bundle into a shared
 * ComposerState, and the menu and FAB handlers later read that state back. onAttach makes state
 * changes rebuild the pager and toggle the content view. onViewAttached registers pager, toolbar,
 * FAB, container and menu behaviors against that state. The menu handlers and the FAB callback
 * pass the composer data and filter to playSongs, addToPlaylist or the tag editor, together with
 * an integer code and sort settings. The constructor must fill composerState before any behavior
 * or handler reads it.
 */
package prirelor.gmmp.ui.composer.details

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.LifecycleOwner
import a9.playSongs
import a9.readFilter
import a9.writeFilter
import c9.addToPlaylist
import c9.startTagEditorService
import e8.ArtistFilter
import e8.ComposerArtistFilter
import ec.ViewSelectState
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prefs.SettingsStore
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.fab.FabBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.toolbar.ToolbarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerWithFabBehavior
import i8.ComposerData
import nb.ComposerDetailsView
import nb.ComposerState
import pd.MenuBehavior
import pd.MenuBehaviorConfig
import x8.shuffleMode
import y8.buildSongQuery
import yd.ViewSelectBehavior

class ComposerDetailsPresenter(context: Context, args: Bundle)
    : BaseContainerPresenter<ComposerDetailsView>(context) {

    class PresenterFactory : PresenterFactoryBase<ComposerDetailsPresenter>()

    override val layoutId: Int = R.layout.frag_composer_details

    /**
     * Shared by every behavior built in onViewAttached and by all menu handlers, so they all see
     * the same data, filter and list items.
     */
    val composerState: ComposerState = ComposerState()

    init {
        // A missing "_id" gives -1 and a missing "composer" gives an empty name, and -1 then flows
        // into the ComposerArtistFilter below.
        val composerData = ComposerData(args.getLong("_id", -1))
        composerData.name = args.getString("composer", "")

        composerState.data = composerData
        // Keeps the filter exactly as passed, while the bundle bound below carries the merged or
        // fallback filter.
        composerState.metadataFilter = args.readFilter("filter_type")

        args.getString("transition", "none")

        val composerFilter = ComposerArtistFilter(composerState.composerData().id)

        // An artist filter passed in the arguments is merged with this composer's filter
        val baseFilter =
            args.readFilter("filter_type")
                .let {
                    // Only an ArtistFilter is merged; any other filter type yields null, so the
                    // elvis falls back to composerFilter alone and the passed filter is dropped.
                    if (it is ArtistFilter) {
                        it.merge(composerFilter)
                    } else {
                        null
                    }
                } ?: composerFilter

        // A fresh Bundle holding only the chosen filter under "filter_type" is bound, so
        // composerState reads that key rather than the caller's arguments.
        val savedState = Bundle()
        savedState.writeFilter(baseFilter, "filter_type")
        composerState.bindBundle(savedState)

        // Set after bindBundle, so the value bound last is mode 1.
        composerState.listState.mode = 1
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Each change observed on composerState triggers onRefreshViewPagerEntries, and only while
        // lifecycleOwner is active.
        composerState.observe(lifecycleOwner, this::onRefreshViewPagerEntries)
    }

    /**
     * The second argument to showComposer is true only when the view was not restored. A single
     * list item hides the content view here, but unlike onRefreshViewPagerEntries it never sets it
     * visible again.
     */
    override fun pauseBehaviors() {
        super.pauseBehaviors()

        val composerData = composerState.composerData()

        view?.apply {
            showComposer(composerData, !isRestored)

            if (composerState.listState.items.size == 1) {
                contentView.visibility = View.GONE
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        view?.let {
            val viewPagerBehavior = ViewPagerBehavior(it, composerState)
            // onRefreshViewPagerEntries finds the pager by searching the LifecycleBehavior
            // entries, so it must stay registered under that key.
            and(LifecycleBehavior::class, viewPagerBehavior)

            val toolbarBehavior = ToolbarBehavior(this, it, false)
            and(LifecycleBehavior::class, toolbarBehavior)

            and(LifecycleBehavior::class, ViewPagerWithFabBehavior(it, this, it, composerState))

            val containerBehavior = FragmentContainerBehavior(this, it, composerState)
            and(FragmentContainerBehavior::class, containerBehavior)

            // The FAB passes the same fixed arguments as onShuffle and ignores the stored sort
            // settings.
            val fabBehavior = FabBehavior(it,
                {
                    context.playSongs(composerState.composerData(),
                            composerState.filter(),
                            5,
                            3,
                            false,
                            0)
                }, null)
            and(LifecycleBehavior::class, fabBehavior)

            and(MenuBehavior::class, ViewSelectBehavior(ViewSelectState("viewSelectState_composerNorroLix")))

            // Each menu id maps to a handler; ids missing from this map get no action from this
            // config.
            val menuItems = mapOf(
                R.id.menuPlay to this::onPlay,
                R.id.menuPlayNext to this::onPlayNext,
                R.id.menuEnqueue to this::onEnqueue,
                R.id.menuEnqueueShuffled to this::onEnqueueShuffled,
                R.id.menuShuffle to this::onShuffle,
                R.id.menuAddToPlaylist to this::onAddToPlaylist,
                R.id.menuTagEditor to this::onTagEditor)

            // filterMenu is passed in so this config can adjust the inflated menu's items.
            and(MenuBehavior::class, MenuBehaviorConfig(R.menu.menu_gm_artist_details, menuItems, this::filterMenu))
        }
    }

    private fun onRefreshViewPagerEntries() {
        getBehaviors(LifecycleBehavior::class)?.let {
            // Compares exact runtime classes, so a subclass instance does not match; first throws
            // NoSuchElementException if no plain ViewPagerBehavior is registered.
            val viewPagerBehavior = it.first { it::class.java == ViewPagerBehavior::class.java }

            (viewPagerBehavior as ViewPagerBehavior).refreshPages(true)
        }

        // Exactly one item hides the content view; zero items or two or more show it.
        val listSize = composerState.listState.items.size

        view?.apply {
            if (listSize == 1) {
                contentView.visibility = View.GONE
            } else {
                contentView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sort mode, direction and modifier are reread from settings on every call, defaulting to 0,
     * false and 0, so changes elsewhere apply at once.
     */
    private fun onPlay() {
        val sort = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDesc = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)

        context.playSongs(composerState.composerData(),
                composerState.filter(),
            0,
            sort,
            isDesc,
            sortMode)
    }

    /**
     * Same as onPlay except for the third argument, 1.
     */
    private fun onPlayNext() {
        val sort = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDesc = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)

        context.playSongs(composerState.composerData(),
                composerState.filter(),
            1,
            sort,
            isDesc,
            sortMode)
    }

    /**
     * Same as onPlay except for the third argument, 2.
     */
    private fun onEnqueue() {
        val sort = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDesc = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)

        context.playSongs(composerState.composerData(),
                composerState.filter(),
            2,
            sort,
            isDesc,
            sortMode)
    }

    /**
     * Same as onPlay except for the third argument, 6.
     */
    private fun onEnqueueShuffled() {
        val sort = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDesc = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)

        context.playSongs(composerState.composerData(),
                composerState.filter(),
            6,
            sort,
            isDesc,
            sortMode)
    }

    /**
     * Fixed values replace the stored sort settings: code 5, sort 3, ascending, modifier 0.
     */
    private fun onShuffle() {
        context.playSongs(composerState.composerData(),
                composerState.filter(),
            5,
            3,
            false,
            0)
    }

    private fun onAddToPlaylist() {
        val sort = SettingsStore.settings.getInt("filteredAlbumListState_sortMode", 0)
        val isDesc = SettingsStore.settings.getBoolean("filteredAlbumListState_isDescending", false)
        val sortMode = SettingsStore.settings.getInt("filteredAlbumListState_sortModifier", 0)

        val composerData = composerState.composerData()
        val filter = composerState.filter()

        // buildSongQuery takes its arguments in a different order from playSongs: sort, modifier,
        // context, filter, data, then direction.
        addToPlaylist(buildSongQuery(sort, sortMode, context, filter, composerData, isDesc))
    }

    private fun onTagEditor() {
        val composerData = composerState.composerData()
        val filter = composerState.filter()

        // Only the data and filter are passed, so the tag editor gets no sort settings.
        context.startTagEditorService(
            composerData,
            filter)
    }

    private fun filterMenu(menu: Menu) {
        // When shuffleMode is 0 the enqueue-shuffled item is hidden; if the menu lacks that id,
        // findItem returns null and the ?. does nothing.
        if (shuffleMode == 0) {
            val shuffleItem = menu.findItem(R.id.menuEnqueueShuffled)
            shuffleItem?.isVisible = false
        }
    }
}
