/*
 * Shows a folder listing with a breadcrumb trail and reloads it when the folder, sort order, text
 * formats or files on disk change. A folder is chosen at construction or from new arguments and
 * pushed into the model's folder subject. loadFiles subscribes two pipelines to that subject: one
 * lists, tags and sorts the folder on a background scheduler, then shows it on the main thread,
 * and the other builds and diffs the breadcrumbs. The model holds the state they share: current
 * folder and items, saved scroll positions, file observer, delayed tag loader and disposables.
 * Line layouts must exist for the current view mode before the list is shown, so onActivate
 * rebuilds them first.
 */
package prirelor.gmmp.ui.folder

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import click.ClickBehavior
import click.ContextMenuKey
import contextmenu.ContextMenuBehavior
import cue.CueSheet
import org.greenrobot.eventbus.EventBus
import events.ProgressBarEvent
import events.ShuffleChangeEvent
import events.TagChangedEvent
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import extensions.autoDisposeIn
import extensions.autoDisposeOn
import extensions.sortedFileItems
import extensions.subscribeSafely
import filebrowser.BreadcrumbDiffCallback
import filebrowser.FileBrowserModel
import filebrowser.FileBrowserView
import filebrowser.FileObserverEvent
import filebrowser.FilterChangeHandler
import filebrowser.HiddenFilesChangeHandler
import filebrowser.ImageBorderChangeHandler
import filebrowser.ImagePaddingChangeHandler
import filebrowser.LayoutChangeHandler
import filebrowser.SettingsChangeHandler
import filebrowser.TextSpacingChangeHandler
import filefilter.MusicFileFilter
import fileitem.FileItem
import fileitem.ParentFolderItem
import fileitem.PlainFileItem
import fileitem.TaggedFileItem
import fileitem.TrackFileItem
import filter.FilterBehavior
import folderoptions.FolderMenuOption
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.progressbar.ProgressBarBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.ui.shared.behavior.menu.QuickNavBehavior
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem
import help.HelpMenuBehavior
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import prefs.PrefKeys
import lines.MetadataLinesModel
import media.AppResources
import pd.FilterMetadataKey
import pd.MenuBehavior
import menus.MenuItemBehavior
import mvp.PresenterLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import je.ScrollableView
import scroll.TrackHighlighter
import selection.SelectionBehavior
import selection.SelectionMenuBehavior
import settingsmenu.SettingsMenuBehavior
import sort.SortMenuBehavior
import storage.StorageFolders
import tags.Tag
import tags.TagCache
import threading.AppSchedulers
import viewmode.DragUtils
import viewmode.ViewModeBehavior
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * The presenter for the file browser component.
 *
 * This component shows breadcrumbs info, a progress bar,
 * and the file and folders listing.
 *
 * @property model a model of this component which holds all the data.
 */
@Suppress("TooManyFunctions")
class FileBrowserPresenter(
    context: Context,
    args: Bundle
) : BasePresenter<FileBrowserView>(context), TrackHighlighter {

    // dependencies

    val model: FileBrowserModel = FileBrowserModel(this)

    // internals

    override val layoutId = R.layout.frag_file_browser

    /**
     * Picks the starting folder and the top-level flag before any view is attached, so the first
     * folder is already in the subject when loadFiles subscribes.
     */
    init {

        // Format used for breadcrumb names; showBreadcrumbs later reads it with a non-null
        // assertion, so it must be set here before any breadcrumbs are shown.
        val filenameFormat = PrefKeys.create(
            0,
            "<typeface=sans-serif><size=14><color=1><b>%fn%"
        )

        // Must run before model.initSettings so the model holds the breadcrumb format from the
        // start.
        model.textSettings.fileBrowserFilenameFormat = filenameFormat

        // bind settings
        model.initSettings(
            settingsHolder
        )

        // start in the folder of the current track when enabled
        val track = if (model.openCurrentTrackFolder) {
            // Reads the last sticky track event without waiting for a new one, so the starting
            // folder follows whatever track was playing when the presenter was built.
            EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track
        } else {
            // With the option off, the track is ignored and the folder falls through to the
            // argument, the single root or the storage root.
            null
        }

        // Folder priority: an explicit "folder" argument, then the current track's folder, then
        // the only root folder, then the storage root.
        val folder = when {
            // An explicit "folder" argument always wins over the current track and the root
            // folders.
            args.containsKey("folder") -> File(args.getString("folder"))
            // An id of -1 is treated as no real track, so the browser does not open that track's
            // folder.
            track != null && track.id != -1L -> {
                // The track URI is used directly as a file path, so a plain track at /m/a/x.mp3
                // opens /m/a.
                var trackFileName = track.uri
                // Cue track URIs carry a "/CUE|" prefix in front of the path. Dropping those five
                // characters turns "/CUE|/m/a/x.cue" into "/m/a/x.cue", whose parent /m/a is then
                // opened.
                if (trackFileName.startsWith("/CUE|")) {
                    trackFileName = trackFileName.substring(5)
                }

                // parentFile can be null for a path without a parent; the elvis after the when
                // then falls back to the storage root.
                File(trackFileName).parentFile
            }
            // With exactly one root folder, that folder is opened instead of the storage root,
            // which would only list that one entry.
            model.rootFolders().size == 1 ->
                model.rootFolders().first()
            else ->
                StorageFolders.root
        } ?: StorageFolders.root

        // Emitting here queues the first load; the pipelines that react to it are built later in
        // loadFiles.
        model.folderSubject.onNext(folder)
        // Fragments opened as children pass "childFragment" = true. A missing key counts as top
        // level, which turns on the folder and help menus in onViewReady.
        model.isTopLevel = !args.getBoolean("childFragment", false)
    }

    /**
     * Applies the current view mode and its line layouts to the view.
     */
    fun updateView() {
        // The same view mode value is used both to pick the line layouts and to pass to the view,
        // so the two always match.
        val viewMode = model.viewModeSettings.viewMode().value
        val v = view
        val settings = model.lineLayouts[viewMode]

        // Nothing happens when no view is attached or when refreshTextFormats has not filled
        // lineLayouts for this mode yet.
        if (v != null && settings != null) {
            v.updateLayout(
                viewMode,
                model.layoutSettings.layout,
                settings
            )
        }
    }

    /**
     * Opens the folder given in new fragment arguments.
     */
    override fun setArguments(bundle: Bundle) {
        // Bundles without "folder" are ignored and the current folder stays as it is.
        if (bundle.containsKey("folder")) {
            val initialDirectory = File(bundle.getString("folder"))

            // Setting clearScrollFrom makes the next folder update drop the saved scroll positions
            // of this parent and of every ancestor. Opening /m/x/y therefore forgets positions for
            // /m/x, /m and /.
            model.clearScrollFrom = initialDirectory.parentFile
            // Emitting the folder starts both the list pipeline and the breadcrumb pipeline.
            model.folderSubject.onNext(initialDirectory)
        }
    }

    /**
     * Loads the folder lists, converts them to [FileItem], expands cue sheets into
     * their tracks and sorts them according to the sort settings of the model.
     */
    fun loadFolder(file: File): List<FileItem> {
        // Root folders are read once and decide how the storage root itself is listed.
        val rootFiles = model.rootFolders()
        // Any folder other than the storage root is listed directly. The storage root lists the
        // root folders when there are several, and otherwise recurses into a real folder.
        val files = if (file != StorageFolders.root) {
            val cueSheetFiles = HashSet<File>()
            // listFiles returns null when the folder cannot be read; in that case fullSize is 0
            // and an empty list is returned.
            val listedFiles = file.listFiles(MusicFileFilter(true, true, true, true))
            // fullSize counts every listed entry, folders included. It decides whether all tags
            // are read eagerly.
            val fullSize = listedFiles?.size ?: 0

            // A null listing, such as from a missing or unreadable folder, yields an empty list
            // instead of an error.
            if (listedFiles != null) {
                // tags beyond the load limit are read later through delayed tags
                var loadedCount = 0
                // Sorting by name first makes the tag-loading budget apply in name order. The
                // final display order is set later by sortedFileItems.
                val fileItems = listedFiles
                    .sortedWith(compareBy { it.name })
                    .map { f ->
                        val fileItem: FileItem =
                            when {
                                // Folders are wrapped without tags; only file type 0 gets a tagged
                                // item, and other types become plain items.
                                f.isDirectory ->
                                    FileItem(f, null)
                                AppResources.fileTypeOf(f) == 0 ->
                                    when {
                                        // Small folders, with fullSize at or below tagLoadLimit,
                                        // read every tag right away through TagCache.load.
                                        fullSize <= model.tagLoadLimit -> {
                                            val filePath = f.absolutePath
                                            TaggedFileItem(
                                                f,
                                                TagCache.load(filePath),
                                                null
                                            )
                                        }
                                        // In large folders, once more than tagLoadLimit tags have
                                        // been read, each remaining audio file gets a delayed tag
                                        // that is queued for background loading. With a limit of
                                        // 2, loads happen while the count is 0, 1 and 2, so three
                                        // tags are read and the rest are deferred.
                                        loadedCount > model.tagLoadLimit -> {
                                            val filePath = f.absolutePath
                                            // The delayed tag is returned in place of a real tag,
                                            // so the item can be built at once and filled in
                                            // later.
                                            val tagReference = TagCache.tagLibrary.createDelayedTag(filePath)

                                            // These queued references are read by
                                            // delayedTagLoader.load after the listing is built,
                                            // with results reported to DelayedTagsCallback.
                                            model.delayedTagLoader.add(tagReference)

                                            TaggedFileItem(f, tagReference, null)
                                        }
                                        else -> {
                                            // Before the budget runs out, the shared cache is
                                            // tried first; only cache misses count against
                                            // tagLoadLimit.
                                            val filePath = f.absolutePath
                                            val cache = TagCache.cache
                                            // Locking the cache keeps the get and remove together,
                                            // so another thread cannot change the entry between
                                            // them.
                                            var fileItemTag: Tag? = synchronized(cache) {
                                                val entry = cache.get(filePath)
                                                // Entries pair a tag with the file's modification
                                                // time. A changed time means the file was edited, so
                                                // the stale entry is evicted and the tag is read
                                                // again.
                                                if (entry != null && entry.second != File(filePath).lastModified()) {
                                                    cache.remove(filePath)
                                                    null
                                                } else {
                                                    entry?.first
                                                }
                                            }

                                            // Only a miss or an evicted entry costs a disk read
                                            // and increments loadedCount; cache hits are free.
                                            if (fileItemTag == null) {
                                                fileItemTag = TagCache.load(f.absolutePath)
                                                loadedCount++
                                            }

                                            TaggedFileItem(f, fileItemTag, null)
                                        }
                                    }
                                else ->
                                    PlainFileItem(f, null)
                            }
                        // Each entry keeps the name order; cue expansion and final sorting come
                        // next.
                        fileItem
                    }

                // cue sheet support

                val updatedFileItems = fileItems
                    .flatMap { fileItem ->
                        val cueSheet =
                            when {
                                // A tagged file with a non-empty embedded cue sheet is expanded
                                // into its tracks. Plain files of type 2 are loaded as standalone
                                // cue sheets.
                                fileItem is TaggedFileItem && fileItem.tag.cuesheet.isNotEmpty() ->
                                    CueSheet(fileItem)
                                fileItem is PlainFileItem && fileItem.fileType() == 2 ->
                                    CueSheet(fileItem)
                                else -> null
                            }
                        val cueSheetFileItems =
                            if (cueSheet != null) {
                                // load must run before parsed() is read in the steps below.
                                cueSheet.load()

                                // Only standalone cue sheets name separate audio files. Those
                                // files are collected so they can be hidden, and their tracks
                                // appear only through the cue sheet.
                                if (cueSheet.source !is TaggedFileItem) {
                                    cueSheet.parsed()
                                        .entries
                                        .mapTo(cueSheetFiles) { trackEntry ->
                                            trackEntry.file
                                        }
                                }

                                // One TrackFileItem is made per parsed track. All of them point at
                                // the cue sheet or tagged file, not at the audio file.
                                cueSheet.parsed()
                                    .tracks()
                                    .map { track ->
                                        TrackFileItem(fileItem.file, track)
                                    }
                            } else {
                                // Items without a cue sheet pass through unchanged as
                                // single-element lists, so flatMap keeps them.
                                listOf(fileItem)
                            }
                        cueSheetFileItems
                    }

                // Files named by a standalone cue sheet are removed before sorting. Sorting uses
                // the model's current mode and direction relative to this folder.
                updatedFileItems.filterNot { it.file in cueSheetFiles }
                    .sortedFileItems(
                        model.sortSettings.sortMode().value,
                        model.sortSettings.sortAscending().value,
                        context,
                        file
                    )
                    .toMutableList()
            } else {
                // The unreadable-folder case returns an empty list, which the view shows as an
                // empty folder.
                ArrayList<FileItem>()
            }
        } else if (rootFiles.size > 1) {
            // Several root folders are shown as a folder list at the storage root and sorted
            // without a context or parent folder.
            rootFiles.map { FileItem(it, null) }
                .sortedFileItems(
                    model.sortSettings.sortMode().value,
                    model.sortSettings.sortAscending().value,
                    null,
                    null
                )
                .toMutableList()
        } else {
            // With no root folders, the public Music directory is listed, matching the breadcrumbs.
            val initialFile = rootFiles.firstOrNull()
                ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            // Recursing makes the storage root with one root folder, or with none, show exactly
            // what that folder shows.
            loadFolder(initialFile)
        }

        // The list is returned to the background pipeline in loadFiles, which also saves it as the
        // model's current items.
        return files
    }

    /**
     * Creates breadcrumb file entries that represent top level folders,
     * and the current folder.
     *
     * @param file the folder from which we want to show the breadcrumbs.
     *             For a file its parent folder is used.
     */
    fun buildBreadcrumbs(
        file: File
    ): ArrayList<FileItem> {
        // Entries are collected from the deepest folder upwards and reversed at the end.
        val files: ArrayList<FileItem> = ArrayList()
        // The root folders act as stopping points when walking up the path.
        val rootFiles = model.rootFolders()
        // The flag is true when more than one root folder exists. Only then does the trail start
        // with a parent-folder entry leading back to the list of roots.
        val isSingleFile = rootFiles.size > 1

        // For the storage root there is no path to walk; it either gets the parent entry alone or
        // the trail of the single root folder, or of the Music folder.
        if (file != StorageFolders.root) {
            // Files are shown under their folder, so a path to x.mp3 builds the trail of its
            // parent.
            var currentFile: File? = if (file.isFile) {
                file.parentFile
            } else {
                file
            }

            // Walks up until a root folder has been added, or until the filesystem root when the
            // folder lies under no root.
            while (currentFile != null) {
                files.add(FileItem(currentFile, null))

                // The root folder itself is kept as the top breadcrumb; the walk stops after
                // adding it.
                currentFile = if (!rootFiles.contains(currentFile)) {
                    currentFile.parentFile
                } else {
                    null
                }
            }

            // The parent entry is appended last so that, after the reversal, it comes first. With
            // roots /s/Music and /s/Pod, the folder /s/Music/A becomes [parent, Music, A].
            if (isSingleFile)
                files.add(ParentFolderItem())

            // Reversal turns the deepest-first list into top-to-bottom order.
            Collections.reverse(files)
        } else if (isSingleFile)
            // At the storage root with several roots, the trail is just the parent entry.
            files.add(ParentFolderItem())
        else if (rootFiles.size == 1)
            // With one root, the storage root shows the same trail as that root folder, matching
            // what loadFolder lists.
            buildBreadcrumbs(rootFiles.first())
                .let {
                    files.addAll(it)
                }
        else
            buildBreadcrumbs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC))
                .let {
                    files.addAll(it)
                }

        return files
    }

    /**
     * Rebuilds both folder subscriptions: the file list and the breadcrumbs. Each call replaces
     * the previous ones. The sort, format, file-change and lifecycle callbacks all call it again.
     */
    fun loadFiles(
        parentLifecycleOwner: LifecycleOwner
    ) {
        with(model) {

            // Clearing first disposes the pipelines of earlier calls, so repeated reloads do not
            // stack subscriptions that would each load and show the folder.
            disposables.clear()

            // Scroll bookkeeping needs the view, so it runs on the main thread. Loading then moves
            // to the background, and showing returns to the main thread.
            val folderUpdates = folderSubject
                .subscribeOn(AppSchedulers.background)
                .observeOn(AndroidSchedulers.mainThread())
                .map { file: File ->
                    // remember the scroll position of the folder that is left
                    val f = view
                    // The position is saved under the folder being left, which currentFolder still
                    // holds at this point.
                    if (f != null) {
                        val d = f.scrollPosition()
                        // Negative positions are not stored, so a list that has not been laid out
                        // does not overwrite a useful saved position.
                        if (d.first >= 0)
                            scrollPositions[currentFolder] = d
                    }

                    // clearScrollFrom is read and reset in one step, so each setArguments call
                    // clears saved positions only once.
                    var folder = clearScrollFrom
                    clearScrollFrom = null

                    // Each ancestor of clearScrollFrom is cleared up to the filesystem root.
                    while (folder != null) {
                        scrollPositions.remove(folder)
                        folder = folder.parentFile
                    }

                    // The folder passes through unchanged; this step only updates scroll state.
                    file
                }
                .observeOn(AppSchedulers.background)
                .map { file ->
                    EventBus.getDefault().post(ProgressBarEvent(true))

                    // The previous folder is kept only when the folder actually changed. A reload
                    // of the same folder yields null, which the subscriber treats as no
                    // navigation.
                    val folder =
                        if (currentFolder != file) {
                            currentFolder
                        } else {
                            null
                        }

                    // currentFolder is updated on the background thread before loading. The
                    // main-thread steps of the next update then see it as the folder being left.
                    currentFolder = file

                    val filePath = file.absolutePath

                    // Only one observer is active at a time; the watcher of the previous folder is
                    // stopped before the new one starts.
                    fileObserver?.stopWatching()

                    // The new observer posts a FileObserverEvent when the folder changes on disk,
                    // which onEvent turns into a reload.
                    fileObserver = FileObserverEvent(filePath).apply { startWatching() }

                    // Pending delayed tags of the previous listing are dropped before loadFolder
                    // queues new ones.
                    delayedTagLoader.clear()

                    // Uses currentFolder, which equals the emitted file after the assignment
                    // above.
                    val files = loadFolder(currentFolder)

                    // The sticky event gives the track already playing, so it can be marked as
                    // soon as the list appears.
                    val track = EventBus.getDefault()
                        .getStickyEvent(TrackChangeEvent::class.java)
                        ?.track

                    // Finds the list position of the playing track, or -1 when there is none.
                    val trackIndex =
                        if (track != null) {
                            files.indexOfFirst { fileItem ->
                                if (fileItem is TrackFileItem)
                                    // Tracks of one cue sheet share a URI, so the track number
                                    // must also match. Track 3 of album.cue matches only the third
                                    // track entry, not the first.
                                    fileItem.uri() == track.uri && fileItem.cueTrack.trackNumber == track.trackNumber
                                else
                                    fileItem.uri() == track.uri
                            }
                        } else {
                            -1
                        }

                    // Delayed tags are read only after the list is built, so the first display is
                    // not held up by the deferred tags.
                    delayedTagLoader.load(DelayedTagsCallback(this@FileBrowserPresenter))

                    // Posted after loading ends, so the progress bar covers the disk work only.
                    EventBus.getDefault().post(ProgressBarEvent(false))

                    // Carries the previous folder (or null), the items and the track index to the
                    // main thread.
                    Triple(folder, files, trackIndex)
                }
                .observeOn(AndroidSchedulers.mainThread())

            // The subscription is disposed on the parent's ON_PAUSE as well as by
            // disposables.clear, so no view update arrives after pausing.
            disposables.add(
                folderUpdates
                    .autoDispose(
                        AndroidLifecycleScopeProvider.from(parentLifecycleOwner, Lifecycle.Event.ON_PAUSE)
                    )
                    .subscribeSafely { (folder, files, newDetailsTrack) ->
                        currentItems = files

                        // The non-null previous folder tells showFiles whether this was a
                        // navigation or a reload. The line layouts for the mode must already
                        // exist, because of the non-null assertion.
                        view?.also { f ->
                            f.showFiles(
                                folder != null,
                                files,
                                viewModeSettings.viewMode().value,
                                lineLayouts[viewModeSettings.viewMode().value]!!
                            )
                            // Marks the playing track; -1 marks none.
                            f.setCurrentTrack(newDetailsTrack)

                            // A saved position for the folder wins. Otherwise, when coming up from
                            // a subfolder, the child that was left is brought into view, and in
                            // all other cases the list starts at the top.
                            val current = currentFolder
                            // when moving up, scroll to the child folder that was left
                            val scrollPosition = scrollPositions[current]
                                ?: if (folder != null && folder.absolutePath.startsWith(current.absolutePath)) {
                                    // Walks up from the folder that was left until its parent is
                                    // the current folder. Going from /a/b/c up to /a stops at
                                    // /a/b.
                                    var listFolder: File? = folder

                                    // The prefix test above lets unrelated paths such as /ab, when
                                    // coming from /abc/d, reach the filesystem root here and end
                                    // as null.
                                    while ((listFolder != null) && (listFolder.parentFile != current)) {
                                        listFolder = listFolder.parentFile
                                    }

                                    if (null != listFolder) {
                                        // indexOfFirst gives -1 when that child is no longer
                                        // listed, for example after filtering.
                                        val index = files
                                            .indexOfFirst { fileItem -> fileItem.file == listFolder }

                                        Pair(index, 0)
                                    } else {

                                        // No child of the current folder lies on the old path, so
                                        // the list starts at the top.
                                        Pair(0, 0)
                                    }
                                } else {
                                    Pair(0, 0)
                                }

                            // Scroll targets are pairs; the saved ones come from scrollPosition,
                            // and the computed ones use 0 as the second value.
                            f.scrollTo(scrollPosition)
                        }
                    }
            )
        }
        // Breadcrumbs get their own subscription to the same folder subject, so they update
        // alongside the file list.
        with(model) {
            // Breadcrumbs are built and diffed on the background and shown on the main thread.
            val breadcrumbUpdates = folderSubject
                .subscribeOn(AppSchedulers.background)
                .map { file: File ->
                    val files = buildBreadcrumbs(file)
                    // placeholder entries keep the diff aligned with the visible breadcrumbs
                    val fileData = List(files.size - 1) {
                        // The list is padded with files.size - 1 placeholders. Three breadcrumbs
                        // give two placeholders, five entries in all.
                        FileItem(File(""), null)
                    }
                    // The padded list is what is diffed, saved and shown, so old and new lists are
                    // compared in the same form.
                    val breadcrumbsUpdated = files + fileData

                    // There is no earlier list on the first emission; the view then gets a null
                    // diff result.
                    val rawDiffResult = breadcrumbItems?.let { breadcrumbs ->
                        DiffUtil.calculateDiff(
                            BreadcrumbDiffCallback(breadcrumbs, breadcrumbsUpdated),
                            false
                        )
                    }

                    // Stored after diffing, so the next update is compared against what is shown
                    // now.
                    breadcrumbItems = breadcrumbsUpdated

                    // The list and its diff go to the main thread together, so the view applies
                    // the diff that matches the items.
                    Pair(breadcrumbsUpdated, rawDiffResult)
                }
                .observeOn(AndroidSchedulers.mainThread())

            disposables.add(
                breadcrumbUpdates
                    .autoDispose(
                        AndroidLifecycleScopeProvider.from(parentLifecycleOwner, Lifecycle.Event.ON_PAUSE)
                    )
                    .subscribeSafely { (breadcrumbs, rawDiffResult) ->
                        view?.showBreadcrumbs(
                            breadcrumbs,
                            rawDiffResult,
                            textSettings.fileBrowserFilenameFormat!!
                        )
                    }
            )
        }
    }

    /**
     * Rebuilds the line layouts of all view modes from the format preferences.
     *
     * @return true if any of the formats changed since the last call
     */
    fun refreshTextFormats(): Boolean =
        with(model) {
            // Reads the current values of the three format preferences.
            val fileName = trackFormatPref.value
            val metadataOne = fileFormatPref.value
            val metadataTwo = folderFormatPref.value

            // Compares against the values saved by the last call. On the first call this depends
            // on the model's initial last-values.
            val textFormatsHaveChanged = (
                    fileName != lastTrackFormat ||
                            metadataOne != lastFileFormat ||
                            metadataTwo != lastFolderFormat
                    )

            // A blank preference falls back to a built-in two-line layout; otherwise the
            // preference text is parsed.
            val lineOneLayout = if (!metadataOne.isBlank()) {
                MetadataLinesModel(8).apply {
                    parse(metadataOne, isSelected = false)
                }
            } else {
                MetadataLinesModel(8).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%fn%")
                    addLine("<color=2><align=left><typeface=sans-serif><size=12>%ext%")
                }
            }
            // The same track format is parsed twice: once normally and once, for the playing row,
            // with isSelected set.
            val lineTwoLayout = if (!fileName.isBlank()) {
                MetadataLinesModel(8).apply {
                    parse(fileName, isSelected = false)
                }
            } else {
                MetadataLinesModel(8).apply {
                    addLine("<align=left><typeface=sans-serif><size=16>%tn%. %tr%")
                    addLine("<color=2><align=left><typeface=sans-serif><size=14>%ar%")
                }
            }
            // The playing row falls back to the same lines as the normal track row, drawn in bold
            // accent color.
            val lineTwoPlayingLayout = if (!fileName.isBlank()) {
                MetadataLinesModel(8).apply {
                    parse(fileName, isSelected = true)
                }
            } else {
                MetadataLinesModel(8).apply {
                    addLine("<color=accent><align=left><b><typeface=sans-serif><size=16>%tn%. %tr%")
                    addLine("<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%")
                }
            }
            // The third layout falls back to a single file-name format.
            val lineThreeLayout = if (!metadataTwo.isBlank()) {
                MetadataLinesModel(8).apply {
                    parse(metadataTwo, isSelected = false)
                }
            } else {
                PrefKeys.create(
                    0,
                    "<align=left><typeface=sans-serif><size=16>%fn%"
                )
            }
            // The order of these four layouts is fixed: file, track, playing track, folder. Every
            // view mode gets the same list.
            val layouts = listOf(
                lineOneLayout,
                lineTwoLayout,
                lineTwoPlayingLayout,
                lineThreeLayout
            )

            // Every view mode in DragUtils.viewModes gets an entry, so updateView and showFiles
            // find layouts for any of them.
            for (viewMode in DragUtils.viewModes) {
                lineLayouts[viewMode] = layouts
            }

            // save values

            lastTrackFormat = fileName
            // Values are saved after the layouts are rebuilt, so the next call reports only later
            // changes.
            lastFileFormat = metadataOne
            lastFolderFormat = metadataTwo

            textFormatsHaveChanged
        }

    /**
     * The view serves as the scroll host used by the TrackHighlighter implementation.
     */
    override val menuHost: ScrollableView?
        get() = view

    /**
     * View modes 0 to 9, 18, 19, 22 and 23 return false; any other mode, such as 12, returns true.
     */
    override fun isMetadataSelect(): Boolean =
        when (model.viewModeSettings.viewMode().value) {
            18, 19, 22, 23, in 0..9 ->
                false
            else -> true
        }

    /**
     * Attaches the menu, list and lifecycle behaviors.
     */
    override fun onViewReady() {
        // Behaviors need the view, so none are added when it is missing.
        view?.also { f ->
            with(model) {

                addBehavior(
                    MenuBehavior::class,
                    ViewModeBehavior(
                        R.menu.menu_gm_shared_view_mode,
                        model
                    )
                )

                // The folder and help menus are added only for the top-level browser.
                if (isTopLevel)
                    addBehavior(
                        MenuBehavior::class,
                        MenuItemBehavior<FolderMenuOption>(FolderMenuOption())
                    )

                addBehavior(
                    MenuBehavior::class,
                    SortMenuBehavior(
                        R.menu.menu_gm_sort_file_browser,
                        model
                    )
                )
                addBehavior(
                    MenuBehavior::class,
                    SettingsMenuBehavior()
                )

                if (isTopLevel)
                    addBehavior(
                        MenuBehavior::class,
                        HelpMenuBehavior(
                            context,
                            "https://help.example/p/help-folder-view.html"
                        )
                    )


                // The recycler behavior gets both the view and the model it lists.
                addBehavior(
                    LifecycleBehavior::class,
                    RecyclerBehavior(
                        context,
                        f,
                        model
                    )
                )

                addBehavior(
                    LifecycleBehavior::class,
                    QuickNavBehavior(
                        context,
                        f
                    )
                )

                addBehavior(
                    FilterMetadataKey::class,
                    FilterBehavior(
                        model,
                        f
                    )
                )

                addBehavior(
                    SelectionBehavior::class,
                    SelectionMenuBehavior(model)
                )

                // The context menu calls filterMenu for each item, so entries that do not apply to
                // that item are removed before it opens.
                addBehavior(
                    ContextMenuBehavior::class,
                    ContextMenuBehavior(
                        context,
                        R.menu.menu_gm_context_file_browser,
                        contextMenuFilter = this@FileBrowserPresenter::filterMenu
                    )
                )

                addBehavior(
                    ContextMenuKey::class,
                    ClickBehavior(context, f)
                )

                addBehavior(
                    LifecycleBehavior::class,
                    TransitionBehavior(model)
                )

                // ProgressBarBehavior is added with the other lifecycle behaviors; loadFiles posts
                // ProgressBarEvent around each load.
                addBehavior(LifecycleBehavior::class, ProgressBarBehavior(f))
            }
        }
    }

    /**
     * Subscribes to format and setting changes and loads the current folder.
     */
    override fun onAttach(parentLifecycleOwner: LifecycleOwner) {
        // All subscriptions below stay active for the parent lifecycle scope.
        val m = model

        m.let { f ->
            val fileNamePreference = f.trackFormatPref.asObservable()
            // All three format preferences are watched; any of them can change the line layouts.
            val metadataPreference1 = f.fileFormatPref.asObservable()
            val metadataPreference2 = f.folderFormatPref.asObservable()

            // throttleWithTimeout emits only after 10 ms with no further change. Editing all three
            // formats at once therefore causes one refresh, not three.
            Observable
                .merge(
                    fileNamePreference,
                    metadataPreference1,
                    metadataPreference2
                )
                .throttleWithTimeout(10, TimeUnit.MILLISECONDS)
                .subscribeOn(AppSchedulers.background)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(AndroidLifecycleScopeProvider.from(parentLifecycleOwner.lifecycle))
                .subscribeSafely {
                    // Layout and list are reloaded only when a format really changed. Repeated
                    // emissions of equal values are ignored.
                    if (refreshTextFormats()) {
                        updateView()
                        // Reloading matters because the items are shown with the new layouts.
                        loadFiles(parentLifecycleOwner)
                    }
                }

            // The first load happens on attach, with the layouts built in onActivate.
            loadFiles(parentLifecycleOwner)

            // General settings changes are handled by SettingsChangeHandler with this presenter.
            f.observeSettings(parentLifecycleOwner, SettingsChangeHandler(this))

            // The per-setting handlers need the view as well as the model, so they are wired only
            // when a view is attached.
            view?.also { v ->
                val viewScope = AndroidLifecycleScopeProvider.from(parentLifecycleOwner.lifecycle)

                f.layoutChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(LayoutChangeHandler(f, this, v))
                f.imageBorderChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(ImageBorderChangeHandler(f, this, v))
                f.textSpacingChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(TextSpacingChangeHandler(f, this, v))
                f.filterChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(FilterChangeHandler(f, this, v))
                f.hiddenFilesChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(HiddenFilesChangeHandler(f, this, v))
                f.imagePaddingChanges().autoDisposeIn(viewScope)
                    .subscribeSafely(ImagePaddingChangeHandler(f, this, v))
            }
        }
    }


    /**
     * Rebuilds the [FileBrowserModel.lineLayouts] configurations before
     * the base presenter continues.
     */
    override fun onActivate(lifecycleOwner: LifecycleOwner) {
        // reset view mode configurations
        refreshTextFormats()

        // Layouts are rebuilt before the base presenter continues, so they exist before any list
        // is shown.
        super.onActivate(lifecycleOwner)
    }

    /**
     * Stops threads related to attached view that were not paused yet.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Base cleanup runs first; the folder pipelines are then disposed explicitly, since they
        // are held in the model's disposables.
        super.onDestroy(owner)

        // Disposing here also covers the case where the pipelines were not stopped at ON_PAUSE.
        model.disposables.clear()
    }

    /**
     * Reacts to an incoming file change event.
     *
     * @param event data of the [FileObserverEvent]
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FileObserverEvent) {
        // Without a lifecycle owner there is no scope for the pipelines, so the change is ignored.
        lifecycleOwner?.also {
            // A disk change reloads the whole folder through new pipelines, not just the changed
            // entry.
            loadFiles(it)
        }
    }

    /**
     * Starts the component.
     */
    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // Every listener below is disposed with the lifecycle of the given owner.
        val viewScope = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)
        val m = model

        // setup model listeners

        m.viewModeSettings.columnCount().autoDisposeOn(viewScope).subscribeSafely { _: Int ->
            updateView()
        }

        // View mode and column count only change layouts, so the list is redrawn without
        // reloading.
        m.viewModeSettings.viewMode().autoDisposeOn(viewScope).subscribeSafely { _: Int ->
            updateView()
        }

        // Sort changes re-run loadFolder, which applies the sort mode and direction.
        m.sortSettings.let { s ->
            s.sortMode().autoDisposeOn(viewScope).subscribeSafely { _: Int ->
                loadFiles(lifecycleOwner)
            }


            s.sortAscending().autoDisposeOn(viewScope).subscribeSafely { _: Boolean ->
                loadFiles(lifecycleOwner)
            }
        }

        // start view listeners

        view?.also {
            // The view starts its own listeners once the model listeners are wired.
            it.startListening()
        }

        view?.also {
            // Scroll binding uses the same lifecycle scope as the listeners above.
            it.bindScroll(viewScope)
        }
    }

    /**
     * Stops watching the folder and drops pending delayed tags.
     * @param lifecycleOwner absolute lifecycle owner
     */
    override fun onDeactivate(lifecycleOwner: LifecycleOwner) {
        // Stops disk watching so no reload events arrive while inactive. A later loadFiles starts
        // a new observer.
        model.let { m ->
            m.fileObserver?.stopWatching()
            // Nulling the field means the next folder update does not stop an already stopped
            // observer.
            m.fileObserver = null
            // Pending delayed tags are dropped so no tag loading continues for a list that is no
            // longer active.
            m
                .delayedTagLoader
                .clear()
        }
    }

    /**
     * Saves the settings state, then pauses the attached behaviors.
     */
    override fun pauseBehaviors() {
        // The view may be null here; it is passed on to saveSettings as is.
        val f = view
        // Settings are saved before the base pauses the behaviors.
        model.saveSettings(
            context,
            f
        )

        // The behaviors are paused only after the settings are saved.
        super.pauseBehaviors()
    }

    /**
     * Handle what is supposed to happen when the current track
     * has become known, or has changed.
     *
     * @param currentTrackEvent [TrackChangeEvent] containing data about the current track
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: TrackChangeEvent) {
        // Runs on a background thread. Without a loaded list or a track there is nothing to
        // highlight.
        model.currentItems?.also { files ->
            currentTrackEvent.track?.also {
                // Highlighting works on the items that were last shown.
                highlightTrack(
                    files,
                    it
                )
            }
        }
    }

    /**
     * Listens to tag change notifications.
     *
     * @param tagChangedEvent the event for tag changes that the presenter listens for
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(
        tagChangedEvent: TagChangedEvent
    ) {
        // Runs on a background thread, so searching a large list does not block the UI.
        model.currentItems?.also { files ->
            tagChangedEvent.path?.also { file ->
                val adapterIndex = files.indexOfFirst {
                    // Items are matched by URI. Cue tracks share their file's URI, so only the
                    // first of them matches.
                    it.uri() == file
                }

                // Only a listed item is refreshed; unknown paths are ignored.
                if (adapterIndex >= 0)
                    // Adapter updates must run on the main thread, so the refresh is posted there.
                    AndroidSchedulers.mainThread()
                        .scheduleDirect {
                            // The view is read again when the task runs, so a detached view is
                            // skipped.
                            view?.notifyItemChanged(adapterIndex)
                        }
            }
        }
    }

    /**
     * Removes the context menu entries that do not apply to the selected item.
     */
    fun filterMenu(item: ContextMenuObservableItem, menu: Menu) {
        // The item's data decides which menu entries are removed.
        val selected = item.data()
        val removedIds =
            if (selected is PlainFileItem) {
                // Type 0 removes only shuffle, types 1 to 3 remove the tag, rating, info,
                // shuffled-enqueue and lyrics entries, and any other type also removes the play
                // and enqueue entries.
                when (selected.fileType()) {
                    0 -> listOf(R.id.menuContextShuffle)
                    1, 2, 3 -> listOf(
                        R.id.menuContextTagEditor,
                        R.id.menuContextRating,
                        R.id.menuContextTrackInfo,
                        R.id.menuContextEnqueueShuffled,
                        R.id.menuContextLyrics
                    )
                    else -> listOf(
                        R.id.menuContextPlay,
                        R.id.menuContextPlayNext,
                        R.id.menuContextEnqueue,
                        R.id.menuContextAddToPlaylist,
                        R.id.menuContextTagEditor,
                        R.id.menuContextRating,
                        R.id.menuContextTrackInfo,
                        R.id.menuContextShuffle,
                        R.id.menuContextEnqueueShuffled,
                        R.id.menuContextLyrics
                    )
                }
            } else if (selected is FileItem) {
                listOf(R.id.menuContextTrackInfo, R.id.menuContextRating, R.id.menuContextLyrics)
            } else {
                // Data that is not a file item keeps the full menu.
                emptyList()
            }

        for (id in removedIds) {
            // Each id is removed from the menu by its item id.
            menu.removeItem(id)
        }

        // Shuffle mode 0 hides the shuffled-enqueue entry for every item, whatever its type.
        if (ShuffleChangeEvent.shuffleMode() == 0) {
            menu.removeItem(R.id.menuContextEnqueueShuffled)
        }
    }

    /**
     * Supplies FileBrowserPresenter instances through the generic PresenterLoader.
     */
    class PresenterFactory : PresenterLoader<FileBrowserPresenter>()
}
