package ac

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.frybits.rx.preferences.rx3.Rx3Preference
import i8.MetadataModel
import io.reactivex.rxjava3.disposables.Disposable
import m8.Metadata
import optional.Preference2
import pd.MenuBehavior
import recycler.RecyclerState
import recycler.ScrollState
import settings.AppPreferences
import simple.MetadataState
import simple.MetadataView
import transition.TransitionState

/** The header lines of the lyrics screen: the track's metadata laid out by a line map. */
class LyricsMetadataLines {
    var metadata: Metadata? = null
    var lineMap: Map<Int, Any> = emptyMap()

    fun bind(metadata: Metadata, lineMap: Map<Int, Any>) {
        this.metadata = metadata
        this.lineMap = lineMap
    }
}

/** The state of the lyrics screen. */
class LyricsState : MetadataState(), RecyclerState, TransitionState {
    /** Follow the playing track (true) or show the lyrics of [filename]. */
    var showCurrentLyrics: Boolean = false
    var filename: String? = null
    var isEmptyLyrics: Boolean = false

    /** Rows shown above the lyrics. */
    var tabs: List<MetadataModel> = emptyList()

    /** The lyrics line being sung (-1: none). */
    var currentIndex: Int = -1
    val metadataLines = LyricsMetadataLines()
    val trackIndexes: MutableList<Int> = ArrayList()
    val tabLines: MutableMap<Int, List<Any>> = HashMap()

    /** The repeating refresh of the tabs; cancelled on pause. */
    var job: Disposable? = null

    override val scrollState = ScrollState()

    private val layoutModePref: Preference2<Int> = AppPreferences.getStore().preference("lyricsState_layoutMode", 0)

    /** How the lyrics are laid out (0: list). */
    fun layoutMode(): Rx3Preference<Int> = layoutModePref
}

/** The lyrics screen. */
interface LyricsView : MetadataView<MetadataModel> {
    /** The layout of the header's lines. */
    fun metadataLineMap(): Map<Int, Any>
    fun initMetadataLines(lines: LyricsMetadataLines)
    fun updateMetadataLines(lines: LyricsMetadataLines)
}

/** The lyrics screen's options menu: it has no items of its own. */
class LyricsMenuBehavior(val state: LyricsState) : MenuBehavior {
    override fun inflateMenu(menu: Menu, inflater: MenuInflater) {}

    override fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean = false
}
