/*
 * Runs a folder browsing screen. At construction it picks a start folder and pushes it into
 * state.fileHistory. The folder to use comes from the arguments, the playing track's folder, the
 * only scan folder or FolderRoots.ROOT, tried in that order. bindFolderObservers subscribes two
 * pipelines to that history: one lists, tags, expands and sorts the folder's entries on the io
 * scheduler (loadItems), the other builds the path strip (buildBreadcrumbs), and both hand their
 * results to the view on the main thread. Format preferences, sort preferences and bus events call
 * bindFolderObservers again, and onStop stops the folder watcher and cancels pending delayed tag
 * loads. All shared data sits in state, the FolderBrowserPresenter built with this object.
 */
package app.folderbrowser

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import app.ads.view.AdPlacementView
import app.viewmodel.BaseAdViewModel
import app.backstack.BackstackStore
import app.selection.PathLoader
import app.cue.CueSegmentFormatter
import app.event.AdStatusChangedEvent
import app.event.CurrentTrackEvent
import app.event.NameHolder
import app.event.ProgressBarEvent
import app.event.QueueUtils
import app.events.AppEvents
import app.files.FileEntry
import app.files.FileTrackEntry
import app.files.RootEntry
import app.files.SourceFileEntry
import app.files.TypedFileEntry
import app.format.ListFormats
import app.grid.GridRefresher
import gridlayout.GridLayoutController
import app.helpers.ItemSorter
import app.helpers.LiveDataFlows as LifecycleObservables
import app.helpers.ObservableUtils
import app.labels.LabelFormats
import app.media.MediaFiles
import app.menu2.MainMenuController
import app.menu2.MenuHost as OptionsMenuBehavior
import app.nav.screens.SearchAltPage
import app.player3.observeGestures
import contextmenu.ContextMenuBehavior as ViewModeMenuCallback
import app.selection.SelectionOwner
import app.storage.FolderRoots
import app.tags.AudioTag
import app.tags.AudioTagCache
import app.sort.SortMenuCallback as EventSubscriber
import app.ui.base.BasePresenter
import app.ui.base.PresenterFactory
import app.menu4.GenericMenuHandler
import app.ui.menu.HelpMenuProvider
import app.menu4.SelectionActionMode as ToolbarBehavior
import app.input2.KeyEventHandler as BackPressBehavior
import app.ui.menu2.FolderMenuHandler
import app.ui.menu2.ActionHandler as SelectionBehavior
import app.ui.menu2.TrackMenuHandler2
import app.ui.menu3.DefaultMenuHandler
import app.preferences.ViewModeMenuCallback as MenuCallbackHandler
import app.ui.viewmode.ViewModeSets
import app.util.ActionCallback
import app.util.MediaTypeFilter
import app.widgets.ListItem
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Folder browser screen.
 */
class FolderFragment(context: Context, arguments: Bundle) : BasePresenter<LyricUpdater>(context), SelectionOwner {
    /**
     * Holds the folder history, scroll positions, caches, preferences, the folder watcher and the
     * subscription container used by every method below.
     */
    val state = FolderBrowserPresenter(this)

    override val layoutResId: Int = R.layout.fragment_folder_browser

    override fun getDelegate(): PathLoader?
        = view

    init {
        state.emptyStateStore.quickNavMetadataLinesModel = LabelFormats.createLabeled(0, "<typeface=sans-serif><size=14><color=1><b>%fn%")
        state.attachObserver(getAppSettings())
        // The playing track is read only when start-in-playing-folder is on; otherwise
        // currentTrack stays null and the fallback goes straight to the scan folders.
        val currentTrack = if (state.startInPlayingFolder) {
            EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
        } else null
        var folder: File? = null
        if (arguments.containsKey("folder")) {
            val filename = arguments.getString("folder")
            if (filename != null) {
                folder = File(filename)
            }
        }
        // A "folder" argument is used only if it names a path that exists; a missing key, a null
        // string or a vanished path falls through to the playing track, then a single scan folder,
        // then ROOT.
        if (folder == null || !folder.exists()) {
            // A track id of -1 counts as no track.
            folder = if (currentTrack != null && currentTrack.id != -1L) {
                // For example "/CUE|/music/a.flac" becomes "/music/a.flac", whose parent "/music"
                // is opened.
                val path = currentTrack.path
                // Cue sheet tracks are addressed as "/CUE|<path>"
                File(if (path.startsWith("/CUE|")) path.substring(5) else path).parentFile
            } else if (FolderBrowserPresenter.scanFolders().size == 1) {
                FolderBrowserPresenter.scanFolders().first()
            } else {
                FolderRoots.ROOT
            }
        }
        // Each value pushed here is what the pipelines subscribed in bindFolderObservers react to,
        // so this sets the first folder shown.
        state.fileHistory.onNext(folder ?: FolderRoots.ROOT)
        // False only when the arguments flag a child fragment; onViewSet adds the search and help
        // menu entries only when this is true.
        state.isRefreshing = !arguments.getBoolean("hasChildFragment", false)
    }

    /**
     * Restores the folder saved in the instance state.
     *
     * @param bundle Instance state
     */
    override fun setSavedState(bundle: Bundle) {
        if (bundle.containsKey("folder")) {
            // The saved folder's parent is marked stale so the next history value clears saved
            // scroll positions for it and all its ancestors; the !! throws if the key holds null.
            val folder = File(bundle.getString("folder")!!)
            state.staleFolder = folder.parentFile
            state.fileHistory.onNext(folder)
        }
    }

    /**
     * Non-root folders are listed, turned into entries in name order, cue-expanded, filtered and
     * sorted by the current sort preference; ROOT shows the scan folders themselves when there are
     * several, or the content of the only one. Called from the io part of the folder pipeline.
     */
    fun loadItems(file: File): List<FileEntry> {
        val scans = FolderBrowserPresenter.scanFolders()
        if (file != FolderRoots.ROOT) {
            // Files listed in a standalone cue sheet are replaced by its tracks
            val hiddenFiles = HashSet<File>()
            val files = file.listFiles(MediaTypeFilter(true, true, true, true))
            // Counts every listed item, folders included, so the threshold test below compares
            // against the whole listing.
            val fileCount = files?.size ?: 0
            if (files != null) {
                var loaded = 0
                val entries = files.sortedBy { it.name }.map {
                    if (it.isDirectory) {
                        FileEntry(it, null)
                    } else if (MediaFiles.getFileType(it) == 0) {
                        // With at most delayedThreshold items each tag is read now. Above it,
                        // cached tags are reused and misses are read now until loaded exceeds the
                        // threshold; after that, entries get delayed tags queued in extraState.
                        // Example: threshold 50 and 200 misses means 51 direct reads, then delayed
                        // tags.
                        val threshold = state.delayedThreshold
                        if (fileCount <= threshold) {
                            SourceFileEntry(it, AudioTagCache.getTag(it.absolutePath), null)
                        } else if (loaded > threshold) {
                            val tag = AudioTagCache.factory.createDelayedTag(it.absolutePath)
                            state.extraState.add(tag)
                            SourceFileEntry(it, tag, null)
                        } else {
                            val path = it.absolutePath
                            val cache = AudioTagCache.cache
                            var tag: AudioTag? = null
                            // The lookup and the stale-entry removal happen under one lock on the
                            // shared cache, so no other user of that cache acts between them.
                            synchronized(cache) {
                                val cached = cache.get(path) as Pair<AudioTag, Long>?
                                if (cached != null) {
                                    tag = cached.first
                                    // A cached pair stores the tag with the file's modification
                                    // time; a differing lastModified drops the entry and forces a
                                    // fresh read.
                                    if (cached.second != File(path).lastModified()) {
                                        cache.remove(path)
                                        tag = null
                                    }
                                } else {
                                    tag = null
                                }
                            }
                            if (tag == null) {
                                tag = AudioTagCache.getTag(it.absolutePath)
                                // Only misses count, so cache hits never use up the direct-read
                                // budget.
                                loaded++
                            }
                            SourceFileEntry(it, tag, null)
                        }
                    } else {
                        TypedFileEntry(it, null)
                    }
                }
                // Each entry maps to its cue tracks or to itself: source entries with a non-empty
                // embedded cuesheet and typed entries of type 2 are parsed.
                val expanded = entries.flatMap { e ->
                    val parser = if (e is SourceFileEntry && e.source.cuesheet.length > 0) {
                        CueSegmentFormatter(e)
                    } else if (e is TypedFileEntry && e.type == 2) {
                        CueSegmentFormatter(e)
                    } else {
                        null
                    }
                    if (parser != null) {
                        parser.parse()
                        // Only a parser built from a typed entry adds the files its sheet
                        // references to hiddenFiles; an embedded sheet adds none.
                        if (parser.source !is SourceFileEntry) {
                            for (cueFile in parser.cueSheet.files) {
                                hiddenFiles.add(cueFile.file)
                            }
                        }
                        // Every track entry keeps the file of the entry it came from, so tracks of
                        // one sheet share a path.
                        parser.cueSheet.tracks().map { FileTrackEntry(e.file, it) }
                    } else {
                        listOf(e)
                    }
                }
                // Filtering runs after the whole expansion, so a referenced file is dropped
                // whether it sorts before or after its cue sheet.
                val visible = expanded.filterNot { hiddenFiles.contains(it.file) }
                val sortMode = state.sortModeState.sortMode().value
                val descending = state.sortModeState.sortDescending().value
                // Sort mode and direction are read at load time; onStart rebinds the pipelines
                // when either preference changes.
                return ItemSorter.sortFiles(visible, sortMode, descending,
                        GMDatabase.getInstance(context), file).toList() as List<FileEntry>
            }
            // A folder that cannot be listed (listFiles returns null) yields an empty list.
            return ArrayList()
        }
        if (scans.size > 1) {
            val roots = scans.map { FileEntry(it, null) }
            return ItemSorter.sortFilesWithFlags(state.sortModeState.sortMode().value, 12, roots,
                    state.sortModeState.sortDescending().value).toList() as List<FileEntry>
        }
        // scanFolders() must have at least one entry here, because first() throws
        // NoSuchElementException on an empty list.
        return loadItems(scans.first())
    }

    /**
     * Walks up from the folder (or a file's parent), stopping after the first scan folder, adds
     * RootEntry when there are several scan folders, and reverses. Example: scan folders /a and
     * /b, current /a/x/y gives RootEntry, /a, /a/x, /a/x/y.
     */
    fun buildBreadcrumbs(current: File): ArrayList<FileEntry> {
        val result = ArrayList<FileEntry>()
        val folders = FolderBrowserPresenter.scanFolders()
        val multiple = folders.size > 1
        if (current != FolderRoots.ROOT) {
            var f: File? = if (current.isFile) current.parentFile else current
            // If no ancestor is a scan folder the walk continues up to the filesystem root.
            while (f != null) {
                result.add(FileEntry(f, null))
                if (!folders.contains(f)) {
                    f = f.parentFile
                } else f = null
            }
            if (multiple) {
                result.add(RootEntry())
            }
            result.reverse()
            return result
        } else {
            // For ROOT: several scan folders give only RootEntry, one gives that folder's path,
            // and none falls back to the public Music directory.
            return if (multiple) {
                result.add(RootEntry())
                result
            } else if (folders.size == 1) {
                result.addAll(buildBreadcrumbs(folders.first()))
                result
            } else {
                result.addAll(buildBreadcrumbs(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC)))
                result
            }
        }
    }

    fun bindFolderObservers(owner: LifecycleOwner) {
        val disposables = state.lock
        // Clearing first makes each call replace the two pipelines instead of adding duplicates;
        // both are also disposed at ON_PAUSE.
        disposables.clear()
        val scheduler = Schedulers.io()
        // This first step runs on the main thread because it reads the view's scroll position,
        // which it stores under currentFolder before that field moves to the new folder.
        val folderItems = state.fileHistory.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
                .map { file ->
                    val folderView = view
                    if (folderView != null) {
                        // Remember the scroll position of the folder being left
                        val pos = folderView.getScrollPosition()
                        // A negative first value is not stored as a position.
                        if (pos.first >= 0) {
                            state.navigationHistory[state.currentFolder] = pos
                        }
                    }

                    // staleFolder is used once: for /m/a it clears saved positions for /m/a, /m
                    // and /.
                    var f = state.staleFolder
                    state.staleFolder = null
                    while (f != null) {
                        state.navigationHistory.remove(f)
                        f = f.parentFile
                    }

                    file
                }
                .observeOn(scheduler)
                .map { file ->
                    AppEvents.post(ProgressBarEvent(true))

                    // prev is null when the same folder comes again, as on a rebind after a
                    // preference change, and holds the folder left otherwise.
                    val same = state.currentFolder == file
                    val prev = if (!same) state.currentFolder else null
                    state.currentFolder = file

                    val path = file.absolutePath
                    // Only one watcher is kept: the old one is stopped before the new one on this
                    // path is started and stored.
                    state.fileObserver?.stopWatching()
                    val observer = FolderObserver(path, 960)
                    observer.startWatching()
                    state.fileObserver = observer

                    val tags = state.extraState
                    // Delayed tags from the previous load are cancelled before loadItems queues
                    // new ones into the same extraState; load then starts them with
                    // onDelayedTagsLoaded as callback.
                    tags.cancel()

                    val items = loadItems(file)
                    val currentTrack = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
                    // Cue track entries match on path and track number, other entries on path
                    // alone; -1 when no track plays or none matches.
                    val pos = currentTrack?.let { track ->
                        items.indexOfFirst {
                            if (it is FileTrackEntry) {
                                it.path == track.path && it.source.number == track.trackNo
                            } else {
                                it.path == track.path
                            }
                        }
                    } ?: -1
                    tags.load(::onDelayedTagsLoaded)

                    AppEvents.post(ProgressBarEvent(false))

                    Triple(prev, items, pos)
                }
                .observeOn(AndroidSchedulers.mainThread())
        // Folder left, items and playing position reach showItems on the main thread; errors are
        // only logged.
        disposables.add(folderItems.autoDispose(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE))
                .subscribe(ObservableUtils.safeConsumer { (prev, items, pos) ->
                    state.showItems(view, prev, items, pos)
                }, ObservableUtils.errorLogger()))

        // A second, separate subscription to the same history builds the path strip.
        val breadcrumbs = state.fileHistory.subscribeOn(scheduler)
                .map { file ->
                    val crumbs = buildBreadcrumbs(file)
                    // n crumbs get n-1 blank entries, so 3 crumbs produce 5 items.
                    val padding = crumbs.size - 1
                    val placeholders = ArrayList<FileEntry>(padding)
                    for (i in 0 until padding) {
                        placeholders.add(FileEntry(File(""), null))
                    }
                    val newItems = crumbs + placeholders
                    val oldItems = state.breadcrumbItems
                    // The first emission has nothing to diff against; breadcrumbItems is updated
                    // here so the next emission diffs against this list.
                    val diff = if (oldItems != null) {
                        DiffUtil.calculateDiff(ListDiffCallback(ArrayList(oldItems), ArrayList(newItems)), false)
                    } else null
                    state.breadcrumbItems = newItems
                    Pair(newItems, diff)
                }
                .observeOn(AndroidSchedulers.mainThread())
        disposables.add(breadcrumbs.autoDispose(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE))
                .subscribe(ObservableUtils.safeConsumer { (items, diff) ->
                    state.showBreadcrumbs(view, items, diff)
                }, ObservableUtils.errorLogger()))
    }

    override fun onViewSet() {
        val y1 = view
        if (y1 != null) {
            // Behaviors are registered only once a view exists; the search and help entries depend
            // on isRefreshing.
            addBehavior(OptionsMenuBehavior::class, MenuCallbackHandler(R.menu.menu_view_mode, state))
            if (state.isRefreshing) {
                addBehavior(OptionsMenuBehavior::class, MainMenuController(SearchAltPage()))
            }
            addBehavior(OptionsMenuBehavior::class, EventSubscriber(R.menu.menu_gm_sort_file_browser, state))
            addBehavior(OptionsMenuBehavior::class, DefaultMenuHandler())
            if (state.isRefreshing) {
                addBehavior(OptionsMenuBehavior::class,
                        HelpMenuProvider(context, "https://help.example/p/help-folder-view.html"))
            }
            addBehavior(BaseAdViewModel::class, GridRefresher(context, y1, state))
            addBehavior(BaseAdViewModel::class, GridLayoutController(context, y1))
            addBehavior(SelectionBehavior::class, FolderMenuHandler(state, y1))
            addBehavior(BackPressBehavior::class, TrackMenuHandler2(state))
            addBehavior(ViewModeMenuCallback::class,
                    ViewModeMenuCallback(context, R.menu.menu_gm_context_file_browser, filterMenu = ::filterMenu))
            addBehavior(ToolbarBehavior::class, GenericMenuHandler(context, y1))
            addBehavior(BaseAdViewModel::class, BackstackStore(state))
            addBehavior(BaseAdViewModel::class, ActionCallback(y1))
            isViewReady(y1)
        }
    }

    /**
     * Passes the cached item formats of the current view mode to the view.
     */
    fun refreshCurrentList() {
        // itemCache is keyed by view mode; modes without an entry leave the view unchanged.
        val id = state.viewModeState.viewMode().value
        val y1 = view
        val items = state.itemCache[id]
        if (y1 != null && items != null) {
            y1.updateItems(id, state.viewModeState.viewGridSize.value, items)
        }
    }

    /**
     * Updates display format specifiers for the simple view modes based on
     * user preferences.
     *
     * @return whether any format preference changed since the last update
     */
    fun updateMetadataFormats(): Boolean {
        val trackFormat = state.trackFormatPref.value
        val fileFormat = state.fileFormatPref.value
        val folderFormat = state.folderFormatPref.value

        // Compared with the values stored at the end of the previous call.
        val changed = (trackFormat != state.trackFormat || fileFormat != state.fileFormat
                || folderFormat != state.folderFormat)

        // A blank preference falls back to the built-in format; the accent variant applies the
        // same user format with its flag set.
        val fileItem = if (!fileFormat.isBlank()) {
            ListItem(8).apply {
                applyFormat(fileFormat, false)
            }
        } else ListFormats.formatted(8,
                "<align=left><typeface=sans-serif><size=16>%fn%",
                "<color=2><align=left><typeface=sans-serif><size=12>%ext%")

        val trackItem = if (!trackFormat.isBlank()) {
            ListItem(8).apply {
                applyFormat(trackFormat, false)
            }
        } else ListFormats.formatted(8,
                "<align=left><typeface=sans-serif><size=16>%tn%. %tr%",
                "<color=2><align=left><typeface=sans-serif><size=14>%ar%")

        val accentTrackItem = if (!trackFormat.isBlank()) {
            ListItem(8).apply {
                applyFormat(trackFormat, true)
            }
        } else ListFormats.formatted(8,
                "<color=accent><align=left><b><typeface=sans-serif><size=16>%tn%. %tr%",
                "<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%")

        val folderItem = if (!folderFormat.isBlank()) {
            ListItem(8).apply {
                applyFormat(folderFormat, false)
            }
        } else LabelFormats.createLabeled(0,
                "<align=left><typeface=sans-serif><size=16>%fn%")

        // Every simple view mode gets the same four presets in the order file, track, accented
        // track, folder.
        val presets = listOf(fileItem, trackItem, accentTrackItem, folderItem)
        for (mode in ViewModeSets.SIMPLE_MODES) {
            state.itemCache[mode] = presets
        }

        state.trackFormat = trackFormat
        state.fileFormat = fileFormat
        state.folderFormat = folderFormat

        return changed
    }

    override fun pauseObservers() {
        // Gestures are applied before the base class pauses its observers.
        state.applyGestures(context, view)

        super.pauseObservers()
    }

    /**
     * View modes 0 to 9, 18, 19 and 22 to 25 return false; any other, such as 20, returns true.
     */
    override fun isBrowsable(): Boolean
        = when (state.viewModeState.viewMode().value) {
            in 0..9, 18, 19, in 22..25 -> false
            else -> true
        }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The 10 ms debounce turns a burst of changes to the three preferences into one check, and
        // the pipelines are rebuilt only when updateMetadataFormats reports a change.
        val formatChanges = Observable.merge(state.trackFormatPref.asObservable(),
                state.fileFormatPref.asObservable(), state.folderFormatPref.asObservable())
                .debounce(10L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        formatChanges.autoDispose(AndroidLifecycleScopeProvider.from(owner.lifecycle))
                .subscribe(ObservableUtils.safeConsumer {
                    if (updateMetadataFormats()) {
                        bindFolderObservers(owner)
                    }
                }, ObservableUtils.errorLogger())

        // Initial binding; later calls come from preferences and bus events.
        bindFolderObservers(owner)

        state.observeGestures(owner, ::refreshPlayerState)

        val v = view
        if (v != null) {
            val scope = AndroidLifecycleScopeProvider.from(owner.lifecycle)
            // Each state stream drives one view setter for as long as the lifecycle scope lasts.
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.gridState(), scope)) { v.setGridState(it) }
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.filterState(), scope)) { v.setFilterState(it) }
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.menuState(), scope)) { v.setMenuState(it) }
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.sortState(), scope)) { v.setSortState(it) }
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.viewState(), scope)) { v.setViewState(it) }
            ObservableUtils.subscribeQuietly(LifecycleObservables.bindState(state.listState(), scope)) { v.setListState(it) }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Drops the folder and path subscriptions held in state.lock.
        state.lock.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FolderObserver) {
        // Rebuilds both pipelines when a FolderObserver event arrives, provided a lifecycle owner
        // is set.
        lifecycleOwner?.let { bindFolderObservers(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdStatusChangedEvent) {
        // Nothing happens unless the view is ready; the placement is loaded before the view is
        // shown and the pipelines are rebuilt.
        if (isViewReady(view)) {
            findHandler(BaseAdViewModel::class, AdPlacementView::class)?.loadPlacement()
            view?.onShow()
            lifecycleOwner?.let { bindFolderObservers(it) }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CurrentTrackEvent) {
        // Runs off the main thread; with source items and a current track present, the track's
        // position among the items is reported.
        state.sourceItems?.let { items ->
            event.currentTrack?.let { currentTrack ->
                SelectionOwner.ListPositionHelper.notifyIndexOf(this, items, currentTrack)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: NameHolder) {
        val items = state.sourceItems
        if (items != null) {
            val name = event.name
            if (name != null) {
                // Only the first item with the matching path is updated, so among cue tracks
                // sharing a file the first is chosen; the update runs on the main thread.
                val pos = items.indexOfFirst { it.path == name }
                if (pos >= 0) {
                    AndroidSchedulers.mainThread().scheduleDirect(UpdateItemRunnable(this, pos))
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        val lifecycle = AndroidLifecycleScopeProvider.from(owner.lifecycle)
        // Layout and view mode changes only pass cached formats to the view, while sort changes
        // rebuild the pipelines and reload the folder.
        ObservableUtils.subscribeQuietly(LifecycleObservables.bindPreference(state.viewModeState.layoutMode(), lifecycle)) {
            refreshCurrentList()
        }
        ObservableUtils.subscribeQuietly(LifecycleObservables.bindPreference(state.viewModeState.viewMode(), lifecycle)) {
            refreshCurrentList()
        }
        val sortModeState = state.sortModeState
        ObservableUtils.subscribeQuietly(LifecycleObservables.bindPreference(sortModeState.sortMode(), lifecycle)) {
            bindFolderObservers(owner)
        }
        ObservableUtils.subscribeQuietly(LifecycleObservables.bindPreference(sortModeState.sortDescending(), lifecycle)) {
            bindFolderObservers(owner)
        }

        view?.onPresenterStarted()

        view?.loadItems(lifecycle, "mainColorAccent")
    }

    override fun onPause(owner: LifecycleOwner) {
        // Brings the stored formats in line with the preferences; the change flag is ignored here.
        updateMetadataFormats()
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // The folder watcher is stopped and pending delayed tag loads are cancelled; the folder's
        // reload on the next start watches it and queues them again.
        state.fileObserver?.stopWatching()
        state.fileObserver = null
        state.extraState.cancel()
    }

    private fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        val entry = item.value
        // TypedFileEntry is tested first, so the FileEntry branch covers only entries that are not
        // TypedFileEntry; anything else hides nothing.
        val hideList = when {
            entry is TypedFileEntry -> {
                when (entry.type) {
                    0 -> listOf(R.id.folder_context_811)
                    1, 2, 3 -> listOf(R.id.folder_context_812, R.id.folder_context_807, R.id.folder_context_813, R.id.folder_context_802, R.id.folder_context_803)
                    else -> listOf(R.id.folder_context_805, R.id.folder_context_806, R.id.folder_context_801, R.id.folder_context_795, R.id.folder_context_812,
                            R.id.folder_context_807, R.id.folder_context_813, R.id.folder_context_811, R.id.folder_context_802, R.id.folder_context_803)
                }
            }
            entry is FileEntry -> {
                listOf(R.id.folder_context_813, R.id.folder_context_807, R.id.folder_context_803)
            }
            else -> {
                listOf()
            }
        }

        for (i in hideList) {
            menu.removeItem(i)
        }

        // This entry is also removed whenever the queue is empty, whatever the entry type.
        if (QueueUtils.size() == 0) {
            menu.removeItem(R.id.folder_context_802)
        }
    }

    class FolderFragmentFactory : PresenterFactory<FolderFragment>()

    /** Delayed tags have been read (on the main thread): the rows are drawn again with them. */
    fun onDelayedTagsLoaded() {
        /**
         * Redraws as many rows as there are source items, or none when the list is absent.
         */
        view?.refreshItems(state.sourceItems?.size ?: 0)
    }

    /** A folder of the path strip was tapped: the browser goes to it. */
    fun onNavigateBack(row: Any?) {
        // Anything other than a MetadataViewHolder with a current track is ignored; otherwise its
        // path is pushed into the history, which the pipelines then load.
        val entry = (row as? MetadataViewHolder)?.currentTrack ?: return
        state.fileHistory.onNext(File(entry.path))
    }
}
