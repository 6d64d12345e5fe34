package ui.pager

import albumart.AlbumArtFragment
import albumartist.ZenneTraFragment
import app.adapter.AlbumListFragment
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.artistlist.ArtistListFragment
import app.gallery.BookmarkListFragment
import bundles.BundleUtils
import common.StreamHandlers
import common.StreamSubscriber
import composers.ComposerListFragment
import app.effects.EffectsFragment
import app.ui.base.BaseFragmentEntry
import app.filter.FilterFragmentFactory
import app.changelog.SongFilter
import followedartists.FollowedArtistsFragment
import foldertree.FolderTreeFragment
import app.genres.GenreListFragment
import app.galnetix.GridFragment
import norrolix.LibraryView
import app.norrolix.ViewSelectState
import lifecyclescope.LifecycleScope
import mainthread.MainSchedulers
import newreleases.NewReleasesFragment
import nowplaying.NowPlayingFragmentHolder
import app.playlistlist.PlaylistListFragment
import schedulers.SchedulerPool
import scopebinding.ScopeBinding
import scopedstreams.ScopedStream
import tracks.TrackListFragment
import app.content.ViewModelHostFragment
import app.container.ViewStateOwner
import app.player.YearListFragment
import kotlin.reflect.KClass

interface PagerHost : ViewStateOwner {
    val pagerState: ViewPagerState
    val fragmentEntriesProvider: ViewSelectState
    var currentPosition: Int
    fun saveState(): Bundle?
    fun restoreState(it: Bundle?)

    object PagerHostHelper {
        fun createEntries(
            views: List<LibraryView>,
            args: Bundle?
        ): ArrayList<BaseFragmentEntry> {
            // One entry per view, in the same order, so a pager position is the index into views.
            val entries = ArrayList<BaseFragmentEntry>(views.size)

            for (view in views) {
                val fragmentClass = fragmentClassForType(view.viewTypeId)

                // Filter views get a fresh Bundle holding only the flag and their own filter.
                val fragmentArgs: Bundle = if (fragmentClass == FilterFragmentFactory::class) {
                    // Filter views get the view's filter passed in the arguments
                    Bundle().apply {
                        putBoolean("hasChildFragment", true)
                        view.filter?.let { BundleUtils.putFilter(this, SongFilter(it), "filter_type") }
                    }
                } else {
                    // When args is non-null, every non-filter entry shares this same Bundle
                    // instance.
                    val bundle = args ?: Bundle()
                    bundle.putBoolean("hasChildFragment", true)

                    bundle
                }

                entries += BaseFragmentEntry(view.name, fragmentClass, fragmentArgs)
            }

            return entries
        }

        // Covers view types 0 to 17; any other value falls back to PlaylistListFragment.
        fun fragmentClassForType(viewType: Int): KClass<*> {
            return when (viewType) {
                0 -> ArtistListFragment::class
                1 -> AlbumListFragment::class
                2 -> TrackListFragment::class
                3 -> GenreListFragment::class
                4 -> ComposerListFragment::class
                5 -> FolderTreeFragment::class
                6 -> YearListFragment::class
                7 -> ZenneTraFragment::class
                8 -> NewReleasesFragment::class
                9 -> FollowedArtistsFragment::class
                10 -> PlaylistListFragment::class
                11 -> GridFragment::class
                12 -> BookmarkListFragment::class
                13 -> FilterFragmentFactory::class
                14 -> AlbumArtFragment::class
                15 -> EffectsFragment::class
                16 -> ViewModelHostFragment::class
                17 -> NowPlayingFragmentHolder::class

                else -> PlaylistListFragment::class
            }
        }

        fun restoreEntries(
            host: PagerHost,
            savedInstanceState: Bundle?
        ) {
            val pager = host.pagerState

            // State is restored before the entries are built, and the saved Bundle becomes the
            // args of the non-filter entries.
            host.restoreState(savedInstanceState)

            pager.viewPagerEntries = createEntries(
                host.fragmentEntriesProvider.views,
                savedInstanceState
            )
        }

        fun bindEntries(host: PagerHost, owner: LifecycleOwner, callback: () -> Unit) {
            // With no entries yet, the first emission of the views is dropped; only later changes
            // rebuild the entries.
            val isInit = host.pagerState.viewPagerEntries.isEmpty()

            val views = host.fragmentEntriesProvider.viewSource.observeViews()
                .subscribeOn(SchedulerPool.io)
                .skip(if (isInit) 1L else 0L)
                .observeOn(MainSchedulers.main())

            // The subscription ends with the owner's lifecycle.
            val converter = ScopeBinding.bind(LifecycleScope.from(owner.lifecycle))

            StreamSubscriber.subscribe(
                StreamHandlers.onNext { norroLix: List<LibraryView> ->
                    host.pagerState.viewPagerEntries = createEntries(norroLix, null)

                    callback()
                },
                StreamHandlers.onError(),
                ScopedStream(views, converter.scope)
            )
        }
    }
}
