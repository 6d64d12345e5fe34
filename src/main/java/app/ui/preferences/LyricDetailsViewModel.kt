package app.ui.preferences

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.delegate.ItemDelegate
import app.event.CurrentTrackEvent
import app.lyrics.LrcParser
import app.media.LyricLine
import app.menu2.MenuBinding
import app.menu2.MenuHost
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import i9.AudioFileReader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prirelor.gmmp.R
import tasks.TaskDispatcher
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The lyrics screen's presenter: reads the lyrics of a file (embedded in its tags, else from a
 * .lrc file beside it), shows them as lines and, for synced lyrics, marks the line being sung.
 * Arguments: "filename" and "currentLyrics" (follow the playing track).
 */
class LyricDetailsViewModel(context: Context, args: Bundle) : BasePresenter<LyricDetailsView>(context) {

    @JvmField
    val state: LyricDetailsState = LyricDetailsState().apply {
        filename = args.getString("filename")
        // Opened without a file (the lyrics entry of the navigation): follow the playing track.
        isCurrentTrack = args.getBoolean("currentLyrics", filename == null)
    }

    private var loading: Disposable? = null
    private val started = CompositeDisposable()

    override val layoutResId: Int
        get() = R.layout.lyric_details

    /** The view's current-line marker, null while no view that marks lines is set. */
    fun getDelegate(): ItemDelegate? = view as? ItemDelegate

    override fun initialize() {
        super.initialize()
        view?.let {
            registerItem(MenuHost::class, SortMenuCallback(state))
            registerItem(MenuHost::class, MenuBinding(R.menu.menu_lyrics_app, mapOf(R.id.action_lyrics_app to ::openInLyricsApp), null))
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (state.isCurrentTrack) {
            EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack?.filePath
                ?.takeIf { it.isNotEmpty() }
                ?.let { state.filename = it }
        }
        state.filename?.let { load(it) }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        started.add(state.getGridSize().asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { size ->
            view?.setTextSize(size)
        })
        // The line being sung is looked up from the playing position twice a second.
        started.add(Observable.interval(0, 500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe {
            updateCurrentRow()
        })
    }

    override fun onStop(owner: LifecycleOwner) {
        started.clear()
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        loading?.dispose()
        started.dispose()
        super.onDestroy(owner)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentTrackEvent) {
        // Only a screen opened for the playing track follows track changes.
        val path = event.currentTrack?.filePath
        if (!state.isCurrentTrack || event.refreshOnly || path.isNullOrEmpty() || path == state.filename) return
        state.filename = path
        load(path)
    }

    private fun load(path: String) {
        loading?.dispose()
        loading = Single.fromCallable { readLyrics(path) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (lines, synced) -> showLines(lines, synced) }, { showLines(emptyList(), false) })
    }

    private fun showLines(lines: List<LyricLine>, synced: Boolean) {
        state.isSynced = synced
        state.lyricRows.clear()
        lines.mapTo(state.lyricRows) { it.timeMs }
        state.currentItem = -1
        view?.showLines(lines)
        getDelegate()?.update(-1)
    }

    private fun updateCurrentRow() {
        if (!state.isSynced) return
        val position = serviceBinder.service?.getCurrentPosition() ?: return
        val row = state.rowAt(position)
        if (row == state.currentItem) return
        state.currentItem = row
        getDelegate()?.update(row)
        if (row >= 0 && state.autoScroll) {
            view?.scrollToRow(row)
        }
    }

    /** The lyrics menu's hand-off: the lyrics apps (installed, or to get) are offered for the shown file. */
    private fun openInLyricsApp() {
        state.filename?.let { TaskDispatcher(it, 4).run() }
    }

    class Factory : PresenterViewModel<LyricDetailsViewModel>()

    companion object {
        /**
         * The lines of [path]'s lyrics and whether they carry times: the tag's lyrics when not blank,
         * else the .lrc file of the same name, else none.
         */
        @JvmStatic
        fun readLyrics(path: String): Pair<List<LyricLine>, Boolean> {
            var text: String? = AudioFileReader.read(path).lyrics
            if (text.isNullOrBlank()) {
                val lrc = File(path.substringBeforeLast('.') + ".lrc")
                text = if (lrc.isFile) lrc.readText() else null
            }
            if (text.isNullOrBlank()) return Pair(emptyList(), false)
            val parser = LrcParser(text)
            val lines = parser.parse()
            return Pair(lines, parser.hasTimestamps)
        }
    }
}
