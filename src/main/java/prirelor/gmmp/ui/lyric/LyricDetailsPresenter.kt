/*
 * Loads the lyrics of one audio file and shows them as a list, either for a filename passed in the
 * arguments or for whichever track is playing. Filenames go into a subject, and a background
 * mapper turns each one into a Triple of file metadata, parsed lines and an empty flag. A
 * main-thread subscriber then writes that result into the shared LyricsState and the view. A 500
 * ms periodic task and layout-mode changes rebuild the tab header lines, and onPause disposes the
 * periodic task while the lyrics subscription ends at ON_PAUSE.
 */
package prirelor.gmmp.ui.lyric

import a6.SortHelper
import a9.FileNameUtils
import ac.LyricsState
import ac.LyricsView
import ac.LyricsMenuBehavior
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import scheduling.AppSchedulers
import f8.LyricHelper
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.simple.SimpleMetadataListPresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.recycler.RecyclerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import hg.Subject
import i8.MetadataModel
import i9.AudioFileReader
import app.async.background.TaskSchedulers
import java.io.File
import java.util.concurrent.TimeUnit
import jf.UiSchedulers
import simple.MetadataState
import simple.MetadataView
import m8.FileMetadata
import m8.Metadata
import nf.Mapper
import org.greenrobot.eventbus.ThreadMode
import sf.ObservableMapper
import v5.AppResources
import prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo.TrackChangeEvent
import rx.FlowBuilder
import rx.FlowCollector
import org.greenrobot.eventbus.Subscribe
import je.BookmarkView
import je.ScrollableView
import pd.MenuBehavior

class LyricDetailsPresenter(context: Context, args: Bundle) : SimpleMetadataListPresenter(context),
    BookmarkView {

    /**
     * Shared with the behaviors registered in onViewAttached, so the presenter and those behaviors
     * read and write the same state object.
     */
    private val state = LyricsState()
    /**
     * Every filename pushed here is loaded by the pipeline built in loadData, whether it comes
     * from the arguments or from a track change.
     */
    private val filenameSubject = Subject<String>()

    override val layoutId = R.layout.frag_lyric_details

    override val model: MetadataState
        get() = state

    init {
        // When the flag is missing it is false, so track-change events are then ignored and only
        // the given filename is shown.
        state.showCurrentLyrics = args.getBoolean("currentLyrics", false)
        state.filename = args.getString("filename")
    }

    override fun reloadData() {

    }

    override fun loadData(lifecycleOwner: LifecycleOwner) {
        // Embedded lyrics first, then a sidecar .lrc file next to the track
        val lyricsFlow = ObservableMapper(filenameSubject.observeOn(AppSchedulers.background), Mapper<String, Triple<Metadata, List<MetadataModel>, Boolean>> {
            val metaFile = AudioFileReader.read(it)
            val metaLyrics: String = metaFile.lyrics

            // Embedded lyrics take precedence, so the sidecar file is only read when the embedded
            // text is blank.
            if (!metaLyrics.isBlank()) {
                val lyricHelper = LyricHelper(metaLyrics)

                Triple(
                    FileMetadata(metaFile),
                    lyricHelper.parseLines(),
                    lyricHelper.isEmpty
                )
            } else {
                // The sidecar path is FileNameUtils.stripExtension applied to the track path, with
                // .lrc appended.
                val lrcFile = File(FileNameUtils.stripExtension(it) + ".lrc")
                if (lrcFile.exists()) {
                    val lrcLyrics = lrcFile.bufferedReader().use { it.readText() }
                    val lyricHelper = LyricHelper(lrcLyrics)

                    Triple(
                        FileMetadata(metaFile),
                        lyricHelper.parseLines(),
                        lyricHelper.isEmpty
                    )
                } else {
                    // With neither source present, the list is empty and the empty flag is set.
                    Triple<Metadata, List<MetadataModel>, Boolean>(
                        FileMetadata(metaFile),
                        emptyList(),
                        true
                    )
                }
            }
        }).observeOn(
            UiSchedulers.main()
        )
        // Triple components destructure by position, so metadataLines receives the Metadata and
        // metadata the parsed model list; the subscription is disposed at ON_PAUSE.
        FlowCollector.subscribeNext(
            SortHelper.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_PAUSE)).apply(lyricsFlow)
        ) { (metadataLines, metadata, isEmptyLyrics) ->
            state.isEmptyLyrics = isEmptyLyrics
            (view as MetadataView<MetadataModel>?)?.clearItems()
            (view as MetadataView<MetadataModel>?)?.setItems(state.tabs + metadata)

            // currentIndex is set to -1 in onAttach, and that value is passed on here when no
            // other value has been set.
            lyricView()?.scrollToPosition(state.currentIndex)
            (view as? LyricsView)?.let { lyricsView ->
                val metaModel = lyricsView.metadataLineMap()
                state.apply {
                    // Binding against the view's line map has to happen before updateMetadataLines
                    // so that the view receives the bound lines.
                    this.metadataLines.bind(metadataLines, metaModel)
                    lyricsView.updateMetadataLines(this.metadataLines)
                }
            }

            // Cleared first so the indexes match only the list just loaded, one entry per model.
            state.trackIndexes.clear()
            state.trackIndexes.addAll(metadata.mapTo(mutableListOf(), MetadataModel::index))
        }

        // With no filename in the arguments nothing is loaded here, and the list waits for a
        // track-change event.
        state.filename?.let {
            UiSchedulers.main().scheduleDirect {
                filenameSubject.onNext(it)
            }
        }
    }

    fun populateTabs() {
        // Slot 0 holds the two header line lists built for the current layout mode, one with the
        // flag false and one with it true.
        state.tabLines[0] = listOf(
            AppResources.createMetadataLines(state.layoutMode().value, false),
            AppResources.createMetadataLines(state.layoutMode().value, true)
        )
    }

    override fun lyricView() = view as? ScrollableView

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        loadData(lifecycleOwner)

        state.currentIndex = -1

        // Runs populateTabs at once and then every 500 ms on the periodic scheduler until onPause
        // disposes the job.
        state.job =
                TaskSchedulers.periodic.schedulePeriodicallyDirect({ populateTabs() }, 0, 500, TimeUnit.MILLISECONDS)
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        populateTabs()
        super.onCreate(lifecycleOwner)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(currentTrackEvent: TrackChangeEvent) {
        // An event for the same track is skipped, so that track's lyrics are not read a second
        // time.
        if (state.showCurrentLyrics && !currentTrackEvent.isSameTrack) {
            val filename = currentTrackEvent.track.filename
            state.filename = filename
            filename?.let {
                filenameSubject.onNext(it)
            }
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        super.onStart(lifecycleOwner)
        (view as? LyricsView)?.initMetadataLines(state.metadataLines)
        // Each layout-mode change rebuilds the tab lines and republishes the list, until the
        // lifecycle scope ends it.
        FlowCollector.subscribeScoped(
            FlowBuilder.bindTo(state.layoutMode(), AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle))
        ) {
            populateTabs()
            publishCurrentList()
        }
        lyricView()?.addBehaviorObserver(AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle))
    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {
        state.job?.dispose()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        (view as MetadataView<MetadataModel>?)?.let {
            // These behaviors are only added when a view is present, and each one is given the
            // same state object.
            addBehavior(
                LifecycleBehavior::class, RecyclerBehavior(
                    context, it,
                    state
                )
            )

            addBehavior(MenuBehavior::class, LyricsMenuBehavior(state))

            addBehavior(LifecycleBehavior::class, TransitionBehavior(state))

        }
    }

    class Factory : PresenterFactoryBase<LyricDetailsPresenter>()
}
