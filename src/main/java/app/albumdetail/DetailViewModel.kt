package app.albumdetail

import app.callback3.IntProvider
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import app.compat.withSplitSuffix
import app.container.ContainerBehaviorState
import app.container.ViewStateOwner
import app.filter.MediaFilter
import app.media.Episode
import app.media.Podcast
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import optional.Preference2
import preferences.IntPreference
import prirelor.gmmp.R
import settings.AppPreferences
import ui.pager.PagerHost
import ui.pager.ViewPagerState
import values.MutableValue

/**
 * State of the album artist details screen: the album artist, the filter of the list it was opened
 * from, whether the artwork header shows, the album view mode, the tab pages and the action buttons.
 */
class DetailViewModel : PagerHost, ButtonStateProvider, ViewStateOwner, IntProvider {

    /** The album artist shown. Setting it also sets [title] and [item] from it. */
    var podcast: Podcast = Podcast(-1L)
        set(value) {
            field = value
            title = value.name
            item = Episode(value.id).apply {
                name = value.name
                description = value.author
            }
        }

    var filter: MediaFilter? = null

    /** The enter transition asked for ("none" for none). */
    var transition: String = "none"

    /** The toolbar title: the album artist's name. */
    @JvmField
    var title: String = ""

    /** The album artist as the header loads it: its description is the artwork (first from the
     *  arguments, then from the first album). */
    @JvmField
    var item: Episode = Episode(-1L)

    /** The tracks shown. */
    @JvmField
    val tracks = Items()

    /** Whether the artwork header shows ("albumArtistDetails_showArtwork"). */
    @JvmField
    val headerState = HeaderState()

    /** The album view mode (1 thumbnails, 2 full thumbnails), "albumArtistDetails_layoutStyle". */
    @JvmField
    val viewMode: Lazy<MutableValue<Int>> = lazy {
        AppPreferences.instance().intPreference(2, "albumArtistDetails_layoutStyle".withSplitSuffix())
    }

    @JvmField
    val tabs = Tabs()

    /** The action buttons under the header, by view id. */
    @JvmField
    val actionButtons = MediaButtonState(R.id.playButton)

    private val containerState = ContainerBehaviorState().apply { fragmentTag = "" }

    private val pager = ViewPagerState(0)

    private val viewSelect = LibraryViewRegistry.viewSelectStateFor("viewSelectState_albumArtistNorroLix")

    private var savedState: Bundle? = null

    /** Persisted under "albumArtistDetails_lastTabIndex", starting from 0. */
    override var viewPagerLastIndex: Int by IntPreference("albumArtistDetails_lastTabIndex", 0)

    override val pagerState: ViewPagerState
        get() = pager

    override val fragmentEntriesProvider: ViewSelectState
        get() = viewSelect

    override fun getViewState(): ContainerBehaviorState = containerState

    override fun getConfig(): MediaButtonState = actionButtons

    override fun saveState(): Bundle? = savedState

    override fun restoreState(it: Bundle?) {
        savedState = it
    }

    fun hasHeader(): Boolean = headerState.state.value == true

    /** Keeps [bundle] as the state the pages are built from. */
    fun saveToBundle(bundle: Bundle) {
        savedState = bundle
    }

    /** Builds the pages from the saved state and rebuilds them, calling [onPagesChanged], whenever the chosen views change while [owner] lives. */
    fun restoreState(owner: LifecycleOwner, onPagesChanged: () -> Unit) {
        PagerHost.PagerHostHelper.restoreEntries(this, savedState)
        PagerHost.PagerHostHelper.bindEntries(this, owner, onPagesChanged)
    }

    /** Changes of the header setting. */
    val updates: Preference2<Boolean>
        get() = headerState.state

    /** Changes of the view mode. */
    @Suppress("UNCHECKED_CAST")
    val events: Preference2<Int>
        get() = viewMode.value as Preference2<Int>

    class Items {
        @JvmField
        var items: List<*> = emptyList<Any>()
    }

    class HeaderState {
        @JvmField
        val state: Preference2<Boolean> = AppPreferences.instance().getBoolean("albumArtistDetails_showArtwork", true)
    }

    inner class Tabs {
        /** The number of pages the strip was last set up for. */
        var count: Int = 0

        val entries: List<*>
            get() = pager.viewPagerEntries
    }
}
