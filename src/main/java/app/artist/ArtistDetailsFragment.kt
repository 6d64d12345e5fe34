/*
 * Holds the state and settings for the artist details screen and hands them out through the
 * interfaces it implements. Saved state, pager state, view-select state, the artwork preference
 * and the toolbar button state are each created once per instance, and the matching overrides
 * return those same objects. The library state and the data binding start as null and must be
 * assigned before requireLibraryState or requireDataBinding is called. The tab-mode preference is
 * fetched lazily on first use.
 */
package app.artist

import android.os.Bundle
import app.container.ContainerBehaviorState
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonState
import app.filter.MediaFilter as EntityInsertAdapter
import app.device.DeviceInfo
import app.norrolix.LibraryViewRegistry
import app.norrolix.ViewSelectState
import app.media.Episode
import prirelor.gmmp.R
import ui.pager.PagerHost
import ui.pager.ViewPagerState
import optional.Preference
import optional.Preference2
import settings.AppPreferences
import preferences.IntPreference
import app.callback3.IntProvider
import app.settings.SettingsProvider
import app.compat.MiscUtilsKt.withSplitSuffix

/**
 * Estado e configuração da tela de detalhes do artista.
 */
class ArtistDetailsFragment : PagerHost,
    SettingsProvider, IntProvider, ButtonStateProvider {

    var libraryState: Episode? = null
    var dataBinding: EntityInsertAdapter? = null

    /**
     * Only restoreState writes this, replacing any earlier bundle, and saveState returns it as is;
     * after a null restore, saveState returns null.
     */
    var savedState: Bundle? = null

    override fun saveState(): Bundle? = savedState

    override fun restoreState(it: Bundle?) {
        savedState = it
    }
    var title: String = ""

    /**
     * The JVM getter is renamed because the default getViewState name would clash with the
     * getViewState override below.
     */
    @get:JvmName("viewStateValue") val viewState = ContainerBehaviorState().apply {
        fragmentTag = ""
    }

    override fun getViewState(): ContainerBehaviorState = viewState

    override val pagerState = ViewPagerState(0)

    override var viewPagerLastIndex: Int by IntPreference("artistDetails_lastTabIndex", 0)

    override val fragmentEntriesProvider: ViewSelectState =
        LibraryViewRegistry.viewSelectStateFor("viewSelectState_artistNorroLix")

    private val showArtworkPreference: Preference2<Boolean> = AppPreferences.get().provide(
        key = withSplitSuffix("artistDetails_showArtwork"),
        default = DeviceInfo.instance.get().artworkDefault
    )

    override fun getPriority(): Int = 1
    override fun getFirstValue(): Int? = R.transition.shared_element_move
    fun getIconRes(): Int? = null
    fun getMenuRes(): Int? = null

    val toolbar = MediaButtonState(R.id.media_button_toolbar)
    @JvmField val tabModeLazy: Lazy<Preference<Int>> = lazy { AppPreferences.get().artistTabMode() }

    override fun getConfig(): MediaButtonState = toolbar

    override fun provide(): Preference2<Boolean> = showArtworkPreference

    fun requireLibraryState(): Episode {
        val libraryState = libraryState
        if (libraryState != null) return libraryState
        throw NullPointerException()
    }

    fun requireDataBinding(): EntityInsertAdapter {
        val dataBinding = dataBinding
        if (dataBinding != null) return dataBinding
        throw NullPointerException()
    }

    /**
     * True only when the stored tab mode equals 2; the first call also triggers the lazy
     * preference lookup.
     */
    fun isSecondTabSelected(): Boolean {
        val mode = tabModeLazy.value.value.toInt()
        val defaultMode = 2
        return mode == defaultMode
    }
}
