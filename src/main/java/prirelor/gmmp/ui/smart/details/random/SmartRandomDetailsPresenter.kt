/*
 * Shows the tracks of a smart playlist file. The filter in the bundle gives the file path, the
 * database query is sorted by the playlist's sort field, and the list is drawn with sections and a
 * scroll to the current track. onCreate loads the playlist file into the model and sets up
 * metadata lines and filter behaviours. onAttach calls reloadData, which builds
 * model.tracksObservable, and then loadData, which subscribes to it and pushes the results to the
 * view. The model holds the shared state (tracks, sectionsResult, tracksObservable,
 * compositeDisposable, metadataLinesMap), and onPause clears the subscriptions that loadData adds.
 */
package prirelor.gmmp.ui.smart.details.random

import a6.SortHelper
import a9.buildSections
import a9.getMetadataFilter
import a9.hasStoredState
import app.logging.logDebug
import a9.toMetadataLines
import android.content.Context
import android.os.Bundle
import androidx.activity.e_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import ae.SmartFilterBehavior
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import e8.FileMetadataFilter
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import ge.SectionsResult
import he.MetadataLinesModel
import i8.TrackDetails
import ie.TrackListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import je.BookmarkView
import je.ScrollableView
import simple.MetadataView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import p8.FilterState
import pd.FilterMetadataKey
import pd.MenuBehavior
import qe.RandomDetailsModel
import contextmenu.ContextMenuBehavior
import s8.AlbumField
import s8.ArtistField
import s8.ArtistSortField
import s8.ComposerField
import s8.GenreField
import s8.MetadataColumn
import s8.SortableField
import s8.UnsortedField
import v5.AppResources
import vd.MetadataSelectBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import xd.ViewModeBehavior
import xd.ViewModes
import y8.pipe
import y8.sectionIndex
import y8.subscribeNext
import y8.subscribeScoped
import yc.ActionMenuBehavior
import yc.ActionMenuKey
import zd.FilterBehavior
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Presenter for the smart playlist detail list; it draws into whatever view is attached, treating
 * it as a MetadataView and ScrollableView.
 */
class SmartRandomDetailsPresenter(context: Context, bundle: Bundle)
    : SimpleMetadataListPresenter(context), BookmarkView {

    /**
     * The filter is read from the bundle under "filter_type"; onCreate later casts it to
     * FileMetadataFilter and reads its path, so the bundle must carry a file-based filter.
     */
    override val model = RandomDetailsModel(this).apply {
        metadataFilter = bundle.getMetadataFilter("filter_type")
    }

    override val layoutId = R.layout.frag_track_list

    /**
     * Returns null when the view is not a ScrollableView, so callers such as onStart skip the
     * binding.
     */
    override fun getTrackListView(): ScrollableView? {
        return view as? ScrollableView
    }

    /**
     * Only builds model.tracksObservable and never subscribes; loadData does that, so this must
     * run first or loadData finds no observable. When tracks are already cached, nothing is
     * rebuilt.
     */
    override fun reloadData() {
        val database = GMDatabase.getInstance(context.applicationContext)
        val tracksTable = database.metadataDao()
        with(model) {
            if (tracks == null) {
                // A stored value of 0 means no sort field was chosen
                val sortedIndex = smartPlaylistFile.sortedBy - 1
                // For example, sortedBy 0 gives -1 and UnsortedField, while sortedBy 3 gives index
                // 2 for AppResources.getSortField.
                val sortField: SortableField = if (sortedIndex == -1) {
                    UnsortedField()
                } else {
                    AppResources.getSortField(sortedIndex)
                }

                // Maps the chosen field to the key that SortHelper.getSortOrder takes; any field
                // not listed, UnsortedField included, falls to 9.
                val sortIndex = when (sortField) {
                    ArtistSortField.ARTIST -> 1
                    ArtistField.ARTIST -> 29
                    MetadataColumn.NAME -> 3
                    AlbumField.ALBUM -> 0
                    GenreField.GENRE -> 7
                    ComposerField.COMPOSER -> 27
                    MetadataColumn.URI -> 5
                    MetadataColumn.YEAR -> 2
                    MetadataColumn.DURATION -> 6
                    MetadataColumn.RATING -> 22
                    MetadataColumn.PLAYCOUNT -> 23
                    MetadataColumn.SKIPCOUNT -> 26
                    MetadataColumn.NUMBER -> 4
                    MetadataColumn.DISC_NO -> 24
                    MetadataColumn.DATE_ADDED -> 12
                    MetadataColumn.LAST_PLAYED -> 25
                    else -> 9
                }

                // Put the sort order for the chosen field in front of the current one
                var sortOrder = currentSortOrder()
                // A null result keeps the current order. Otherwise distinct keeps first
                // occurrences, so a custom [A, B] before a current [B, C] gives [A, B, C].
                SortHelper.getSortOrder(sortIndex)?.let { customOrder ->
                    sortOrder = (customOrder + sortOrder).distinct()
                }

                // The query gets a copy of the playlist file with the merged order, so
                // model.smartPlaylistFile keeps its stored order.
                tracksObservable = tracksTable
                        .observeTracks(smartPlaylistFile.copy(sortOrder = sortOrder))
            }
        }
    }


    /**
     * Takes one of two paths: with no cached tracks it subscribes to the query, and with cached
     * tracks it redraws them from the model without querying.
     */
    override fun loadData(lifecycleOwner: LifecycleOwner) {
        // If undefined, load from database
        with(model) {
            // An empty list counts like null, so an empty result is queried again on every call.
            if (tracks == null || tracks!!.isEmpty()) {
                // If reloadData has set no observable, nothing is loaded.
                tracksObservable?.let { tracksFlowable ->
                    val tracksWithIndex = tracksFlowable
                            .subscribeOn(Schedulers.io())
                            .distinctUntilChanged()
                            .map(CurrentTrackIndexMapper)

                    // The setting defaults to true when absent; while it is on, each emission is
                    // held back by 275 ms.
                    val delayedTracks = if (SettingsStore.settings.getBoolean("uiSettings_transitionAnimations", true)) {
                        tracksWithIndex.delay(275L, TimeUnit.MILLISECONDS)
                    } else {
                        tracksWithIndex
                    }

                    // The subscription lives in compositeDisposable, which onPause clears, so
                    // updates stop until loadData subscribes again.
                    compositeDisposable.add(delayedTracks
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeNext { (tracksData, sectionsData, index) ->
                                // Only load the data into the model if the model is empty
                                if (tracks.isNullOrEmpty()) {
                                    tracks = tracksData
                                    sectionsResult = sectionsData
                                    // The cast allows a null view; the model is still filled, but
                                    // nothing is drawn until the next loadData call.
                                    val metadataView = view as MetadataView<TrackDetails>?
                                    metadataView?.apply {
                                        showTracks(tracksData)
                                        setSections(sectionsResult)
                                        (this as ScrollableView).scrollToPosition(index)
                                    }
                                }
                            })
                }
            } else {
                val tracksData = tracks
                // The sticky event is the last TrackChangeEvent posted, or null when none has been
                // posted.
                val storedTrack = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track

                // Only load the data from the model if the tracks exist; scroll only if a current track is set
                if (tracksData != null) {
                    val metadataView = view as MetadataView<TrackDetails>?
                    metadataView?.apply {
                        showTracks(tracksData)
                        setSections(sectionsResult)

                        if (storedTrack != null) {
                            // Qualified so that the presenter's scrollToTrack is called, not a
                            // member of the view receiver.
                            this@SmartRandomDetailsPresenter.scrollToTrack(tracksData, storedTrack, 0)
                        }
                    }
                }
            }
        }
    }

    // START LIST SETTINGS
    fun initMetadataLines() {
        // With a stored state, two lines are built from the model's trackListState value (flag
        // false, then true); otherwise AppResources supplies the default pair.
        if (hasStoredState("trackListState_metadataModel", debugEnabled)) {
            putMetadataLines(arrayOf<MetadataLinesModel?>(
                    MetadataLinesModel(12).also { metadata ->
                        metadata.addEntry(model.trackListState.value, false)
                    },
                    MetadataLinesModel(12).also { metadata ->
                        metadata.addEntry(model.trackListState.value, true)
                    })
                    .toMetadataLines())

        } else {
            putMetadataLines(arrayOf<MetadataLinesModel?>(
                    AppResources.buildLine(false),
                    AppResources.buildLine(true))
                    .toMetadataLines())
        }
    }

    /**
     * Stores the same list under every key in ViewModes.ALL, replacing earlier entries, so every
     * view mode shows the same lines.
     */
    fun putMetadataLines(metadataLines: List<MetadataLinesModel?>) {
        ViewModes.ALL.forEach { index ->
            model.metadataLinesMap[index] = metadataLines
        }
    }
    // END LIST SETTINGS

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // When the loaded playlist file is empty, the cached tracks are dropped and the query is
        // rebuilt before loading.
        with(model) {
            if (smartPlaylistFile.isEmpty()) {
                tracks = null
                reloadData()
            }

            loadData(lifecycleOwner)

            // Watches trackListState for the owner's lifetime. A non-blank state replaces the
            // lines and reloads when they differ. A blank state after such a change restores the
            // defaults and reloads once.
            e_2.l(lifecycleOwner, trackListState).subscribeScoped { state: String ->
                if (state.isNotBlank()) {
                    metadataLinesChanged = true

                    val storedLines = MetadataLinesModel(12).apply {
                        addEntry(state, false)
                    }

                    // Compares against the first line stored for the current filter key; an equal
                    // state skips the reload, so repeated emissions do not query again.
                    if (storedLines != metadataLinesMap[currentFilterKey.keyFlow.value]?.get(0)) {
                        logDebug(this@SmartRandomDetailsPresenter,
                                "Updating metadata lines model")

                        // Model is different here, update and load data
                        putMetadataLines(arrayOf<MetadataLinesModel?>(
                                storedLines,
                                MetadataLinesModel(12).also { metadata ->
                                    metadata.addEntry(state, true)
                                })
                                .toMetadataLines())

                        publishCurrentList()

                        // tracks must be null before reloadData, or the old observable is kept and
                        // loadData only redraws the cached list.
                        tracks = null
                        reloadData()
                        loadData(lifecycleOwner)
                    }
                } else if (metadataLinesChanged) {
                    // Reset first, so that later blank states do not trigger the default reload
                    // again.
                    metadataLinesChanged = false

                    logDebug(this@SmartRandomDetailsPresenter,
                            "Resetting metadata lines model")

                    initMetadataLines()
                    publishCurrentList()

                    tracks = null
                    reloadData()
                    loadData(lifecycleOwner)
                }
            }
        }
    }

    /**
     * Runs initMetadataLines, loads the playlist file and sets up filter switching, and only then
     * calls super.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        initMetadataLines()

        // Load SmartPlaylistFile for filtering our results
        val filterMetadata = model.metadataFilter as FileMetadataFilter
        // reloadData and onAttach read this file, so it has to be set here, before onAttach.
        model.smartPlaylistFile = FilterState().apply {
            loadFile(File(filterMetadata.path))
        }

        // Add/remove filter behavior when the filter setting changes
        with(model) {
            // Ends at ON_DESTROY. Each value removes the other behaviour class before adding its
            // own, so only one of the two filter behaviours sits under FilterMetadataKey; view!!
            // needs a view attached whenever filterValue emits.
            filterValue.pipe(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                    .subscribeScoped { enabled: Boolean ->
                        if (enabled) {
                            removeBehaviors(FilterMetadataKey::class, FilterBehavior::class)
                            addBehavior(FilterMetadataKey::class,
                                    SmartFilterBehavior(metadataFilter, this, view!! as TrackListView))
                        } else {
                            removeBehaviors(FilterMetadataKey::class, SmartFilterBehavior::class)
                            addBehavior(FilterMetadataKey::class,
                                    FilterBehavior(metadataFilter, view!! as TrackListView))
                        }
                    }
        }

        super.onCreate(lifecycleOwner)
    }

    /**
     * Delivered on an EventBus background thread; does nothing when no tracks are loaded or the
     * event carries no track.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: TrackChangeEvent) {
        model.tracks?.let { tracksData ->
            currentTrackEvent.track?.apply {
                scrollToTrack(tracksData, this, 0)
            }
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        // The lifecycle scope comes from the owner's lifecycle, so the binding follows that owner.
        super.onStart(lifecycleOwner)

        // Bind the list view to the lifecycle
        getTrackListView()?.bindLifecycle(AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle))
    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {
        // clear disposes the current subscriptions but leaves the container usable for later
        // loadData calls.
        model.compositeDisposable.clear()
    }

    override fun onViewAttached() {
        // Behaviours are added only when the view is a MetadataView; two register under
        // MenuBehavior and two under LifecycleBehavior.
        super.onViewAttached()

        val metadataView = view as MetadataView<TrackDetails>?
        metadataView?.let { trackView ->
            addBehavior(MenuBehavior::class,
                    ViewModeBehavior(R.menu.menu_gm_shared_view_mode, model))
            addBehavior(MenuBehavior::class, MetadataSelectBehavior(SortHelper.getSortFields()))
            addBehavior(LifecycleBehavior::class,
                    RecyclerBehavior(context, trackView, model))
            addBehavior(ContextMenuBehavior::class,
                    ContextMenuBehavior(context, R.menu.menu_gm_context_smart_random))
            addBehavior(ActionMenuKey::class,
                    ActionMenuBehavior(R.menu.menu_gm_action_track, context, trackView))
            addBehavior(LifecycleBehavior::class,
                    TransitionBehavior(model))
        }
    }

    class PresenterFactory : PresenterFactoryBase<SmartRandomDetailsPresenter>()

    /**
     * Used by loadData on the io scheduler, so sections and the scroll index are computed off the
     * main thread.
     */
    private object CurrentTrackIndexMapper : Function<List<TrackDetails>,
            Triple<List<TrackDetails>, SectionsResult, Int>> {

        override fun apply(t: List<TrackDetails>): Triple<List<TrackDetails>, SectionsResult, Int> {
            // Sections come from the list's own sectionIndex, so they always match this emission.
            val sectionsData = SectionsResult(buildSections { t.sectionIndex() })

            // With no sticky event, storedTrack is null and each id is compared with null.
            val storedTrack = EventBus.getDefault().getStickyEvent(TrackChangeEvent::class.java)?.track

            // Position of the current track in the list, or -1
            val index = t.indexOfFirst { (it.id == storedTrack?.id) }
            // For example, with five tracks and the current one third, index is 2; with no match
            // it is -1.
            return Triple(t, sectionsData, index)
        }
    }
}
