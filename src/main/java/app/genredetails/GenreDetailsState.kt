/*
 * Holds the genre screen's shared state: the genre and filter set by the fragment's constructor, a
 * saved bundle, pager and toolbar state, and a preference-backed tab index and layout style. Its
 * interface overrides hand these same instances to the pager, button and view-state helpers, so
 * every helper reads and writes one set of objects.
 */
package app.genredetails

import android.os.Bundle
import prirelor.gmmp.R
import app.media.Artist
import settings.AppPreferences
import app.container.ContainerBehaviorState
import app.norrolix.ViewSelectState
import app.norrolix.LibraryViewRegistry as ViewSelectStates
import app.filter.MediaFilter as PlaybackSource
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import optional.Preference
import preferences.IntPreference
import ui.pager.PagerHost
import ui.pager.ViewPagerState
import app.util5.AppUtils
import app.work.ViewStateHost

class GenreDetailsState : PagerHost
, ButtonStateProvider , ViewStateHost {
    var genre: Artist? = null

    // Throws NullPointerException until the fragment assigns genre; requirePlaybackSource behaves
    // the same way for the filter.
    fun requireGenre(): Artist = genre!!

    private var viewState: Bundle? = null
    var playbackSource: PlaybackSource? = null

    fun requirePlaybackSource(): PlaybackSource = playbackSource!!

    // Returns what restoreState last stored, or null before any restore.
    override fun saveState() = viewState

    // A container state with an empty tag; getViewState returns this object.
    val fragmentTag = ContainerBehaviorState().apply { fragmentTag = "" }

    override fun getViewState() = fragmentTag

    /**
     * The index of the last page the user selected
     */
    override var viewPagerLastIndex: Int by IntPreference("genreDetails_lastTabIndex", 0)

    val viewPager = ViewPagerState(0)

    /**
     * Use Grid or List layout?
     */
    val layoutStyle = AppPreferences.getStore()
        .intPreference(
        2,
        AppUtils.preferenceKey("genreDetails_layoutStyle")
    )

    // Exposes the same preference object the fragment observes for layout changes.
    override fun layoutStylePreference(): Preference<Int> = layoutStyle

    /**
     * The toolbar config
     */
    val toolbarDelegate = MediaButtonState(R.id.toolbarView)

    override fun getConfig() = toolbarDelegate

    override val pagerState: ViewPagerState get() = viewPager

    // Looked up once, when the state is created, using the key the fragment's view select action
    // also uses; fragmentEntriesProvider returns this instance.
    private val libraryViewSelect = ViewSelectStates.viewSelectStateFor("viewSelectState_genreNorroLix")

    /**
     * Restore its state
     */
    override fun restoreState(savedState: Bundle?) {
        viewState = savedState
    }

    override val fragmentEntriesProvider: ViewSelectState
        get() = getLibraryViewState()

    fun getLibraryViewState(): ViewSelectState {
        return libraryViewSelect
    }

}
