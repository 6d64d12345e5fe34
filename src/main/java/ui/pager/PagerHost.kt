/*
 * Turns the library's list of views into pager entries, one fragment class and argument bundle per
 * view, and keeps them current. restoreEntries builds the entries once from saved state;
 * bindEntries then watches the view source, rebuilds the entries on each change and calls back.
 * Page type numbers map to fragment classes, and unknown numbers fall back to the playlist list.
 */
package ui.pager

import app.callbacks.EqualizerFragment
import albumartist.ZenneTraFragment
import app.adapter.AlbumListFragment
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.artistlist.ArtistListFragment
import app.gallery.BookmarkListFragment
import common.StreamHandlers
import common.StreamSubscriber
import album2.ComposerFragment as ComposerListFragment
import app.effects.EffectsFragment
import app.ui.base.BaseFragmentEntry
import app.filter.FilterFragmentFactory
import app.filter.PlaylistFileFilter
import app.player.ui.QueueFragment
import app.folderbrowser.TrackListFragment as FolderTreeFragment
import app.genres.GenreListFragment
import app.galnetix.GridFragment
import app.norrolix.LibraryView
import app.norrolix.ViewSelectState
import app.lifecycle.scope.LifecycleScopes as LifecycleScope
import mainthread.MainSchedulers
import app.nowplaying.NowPlayingFragment as NowPlayingFragmentHolder
import app.playlistlist.PlaylistListFragment
import schedulers.SchedulerPool
import scopebinding.ScopeBinding
import scope.ScopedObservable as ScopedStream
import app.gallery2.TrackListFragment
import app.container.ViewStateOwner
import app.util5.writeFilterType
import app.player.YearListFragment
import kotlin.reflect.KClass

interface PagerHost : ViewStateOwner {
    val pagerState: ViewPagerState
    val fragmentEntriesProvider: ViewSelectState
    var viewPagerLastIndex: Int
    fun saveState(): Bundle?
    fun restoreState(it: Bundle?)

    object PagerHostHelper {
        fun createEntries(
            views: List<LibraryView>,
            args: Bundle?
        ): ArrayList<BaseFragmentEntry> {
            // Entries come out in the same order as the views, one each, so page positions follow
            // the view list.
            val entries = ArrayList<BaseFragmentEntry>(views.size)

            for (view in views) {
                val fragmentClass = fragmentClassForType(view.getViewTypeId())

                // Filter pages ignore args and always start from a new Bundle.
                val fragmentArgs: Bundle = if (fragmentClass == FilterFragmentFactory::class) {
                    // Filter views get the view's filter passed in the arguments
                    Bundle().apply {
                        putBoolean("hasChildFragment", true)
                        // The view's extras hold its filter, the path of a smart playlist file.
                        view.getExtras()?.let { writeFilterType(PlaylistFileFilter(it)) }
                    }
                } else {
                    // When args is given, that single Bundle is written to and handed to every
                    // non-filter entry; only a null args gives each one a fresh Bundle.
                    val bundle = args ?: Bundle()
                    bundle.putBoolean("hasChildFragment", true)

                    bundle
                }

                // The view's name is what TabPagerPresenter hashes, together with the class, into
                // the page's fragment tag id.
                entries += BaseFragmentEntry(view.getName(), fragmentClass, fragmentArgs)
            }

            return entries
        }

        // The view types as the library views name them (ResourceEncoder.getViewTypeName): 0 album
        // artists, 1 artists, 2 albums, 3 genres, 4 tracks, 5 composers, 6 bookmarks, 7 effects,
        // 8 equalizer, 9 smart playlists, 10 playlists, 12 years, 13 a filter, 15 queue, 16
        // folders, 17 now playing. Podcasts (11) and audiobooks (14) have no page of their own
        // and, like any other value, fall back to PlaylistListFragment.
        fun fragmentClassForType(viewType: Int): KClass<*> {
            return when (viewType) {
                0 -> ZenneTraFragment::class
                1 -> ArtistListFragment::class
                2 -> AlbumListFragment::class
                3 -> GenreListFragment::class
                4 -> TrackListFragment::class
                5 -> ComposerListFragment::class
                6 -> BookmarkListFragment::class
                7 -> EffectsFragment::class
                8 -> EqualizerFragment::class
                9 -> GridFragment::class
                10 -> PlaylistListFragment::class
                12 -> YearListFragment::class
                13 -> FilterFragmentFactory::class
                15 -> QueueFragment::class
                16 -> FolderTreeFragment::class
                17 -> NowPlayingFragmentHolder::class

                else -> PlaylistListFragment::class
            }
        }

        fun restoreEntries(
            host: PagerHost,
            savedInstanceState: Bundle?
        ) {
            val pager = host.pagerState

            // Host state is restored before the entries are built, and the saved bundle itself
            // becomes the argument bundle of the non-filter entries.
            host.restoreState(savedInstanceState)

            pager.viewPagerEntries = createEntries(
                host.fragmentEntriesProvider.views,
                savedInstanceState
            )
        }

        fun bindEntries(host: PagerHost, owner: LifecycleOwner, callback: () -> Unit) {
            // With no entries yet, the first list the source emits is dropped and only later lists
            // rebuild the pages; when entries are present, the first emission rebuilds them too.
            val isInit = host.pagerState.viewPagerEntries.isEmpty()

            // Views are read on the io pool but delivered on the main thread, where the entries
            // are replaced and the callback runs.
            val views = host.fragmentEntriesProvider.viewSource.observeViews()
                .subscribeOn(SchedulerPool.io)
                .skip(if (isInit) 1L else 0L)
                .observeOn(MainSchedulers.main())

            val converter = ScopeBinding.bind(LifecycleScope.from(owner.lifecycle))

            StreamSubscriber.subscribe(
                StreamHandlers.onNext { norroLix: List<LibraryView> ->
                    host.pagerState.viewPagerEntries = createEntries(norroLix, host.saveState())

                    callback()
                },
                StreamHandlers.onError(),
                ScopedStream(views, converter.scope)
            )
        }
    }
}
