/*
 * Holds the drawer's state for DrawerViewHolder: the ordered navigation rows, the header layout,
 * flags the holder toggles, and the action to run after the drawer closes. The holder turns each
 * row's list index into its menu item id. The order of items therefore fixes both menu ids and the
 * meaning of the stored starting-view number. The companion's two settings pages are single shared
 * instances that the holder swaps into the nav-style row. As a PlayingInfoProvider it always
 * reports not running and returns one fixed state object.
 */
package app.drawer.view

import app.actions.ResourceUtils
import settings.AppPreferences
import app.media.AppUtils
import app.nav.screens.AdvancedSettingsPage
import app.nav.screens.BookmarkListScreen
import app.nav.screens.EffectPagerScreen
import app.nav.screens.FileBrowserScreen
import app.nav.screens.LibraryPagerScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NavigationEntryParams
import app.nav.screens.NowPlayingPage
import app.nav.screens.PlaylistListPage
import app.nav.screens.QueueScreenPage
import app.nav.screens.SettingsPage
import app.nav.screens.SmartListScreen
import app.playinginfo.PlayingInfoProvider
import app.playinginfo.PlayingInfoState
import app.ui.preferences.StringPreferenceDelegate as MetadataModelFactory
import app.ui.base.PresenterModel
import prirelor.gmmp.R
import prirelor.gmmp.ui.main.MainPresenter

open class DrawerModel(presenter: MainPresenter) : PresenterModel, PlayingInfoProvider {
    /**
     * A delegated property bound to the presenter under the key "drawer_metadataModel";
     * DrawerViewHolder observes it and parses each value into a ListItem.
     */
    val drawerMetadataModel by MetadataModelFactory(
        presenter,
        "drawer_metadataModel",
        "",
        ""
    )

    /**
     * Order matters: a row's index is its menu item id, and the first eight rows match the numbers
     * read by startingItem. Titles are resolved once, when the model is built.
     */
    open val items = listOf(
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_now_playing),
            R.drawable.ic_menu_play_arrow_tinted,
            NowPlayingPage()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_playlist_queue),
            R.drawable.ic_menu_queue_tinted,
            QueueScreenPage()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_library),
            R.drawable.ic_menu_library_tinted,
            LibraryPagerScreen()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_files),
            R.drawable.ic_menu_file_tinted,
            FileBrowserScreen()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_playlists),
            R.drawable.ic_menu_playlists_tinted,
            PlaylistListPage()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_smartlists),
            R.drawable.ic_menu_smartlist_tinted,
            SmartListScreen()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_bookmarks),
            R.drawable.ic_menu_bookmark_tinted,
            BookmarkListScreen()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_effects),
            R.drawable.ic_menu_effects_tinted,
            EffectPagerScreen()
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_nav_style),
            R.drawable.ic_menu_nav_style_tinted,
            defaultNavStyle
        ),
        NavigationEntryParams(
            AppUtils.getString(R.string.menu_exit),
            R.drawable.ic_menu_exit,
            NowPlayingPage()
        )
    )
    open val headerLayoutId: Int = R.layout.view_drawer_header
    /**
     * Set by the holder when a row is tapped and run once after the drawer closes. It is then
     * cleared so the same navigation never runs twice.
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Mirrors the toolbar's isBackHidden; while false, ValueChangedEvent no longer changes the
     * drawer indicator.
     */
    var isEnabled: Boolean = true
    private val viewState = PlayingInfoState()
    /**
     * Records which settings page the nav-style row currently holds, so that current() can return
     * the same page.
     */
    var useAlternateIcon: Boolean = false

    final override fun isRunning(): Boolean = false

    final override fun getInfo(): PlayingInfoState = viewState

    /**
     * Reads the stored number as a string and converts it, so "5" gives SmartListScreen. A missing
     * value (null) or a number outside 0..7, such as 8 or 9 for the nav-style and exit rows, falls
     * to LibraryPagerScreen. A non-numeric string makes toInt throw.
     */
    override val startingItem: NavigationEntry
        get() {
            return when (
                AppPreferences
                    .getPreferences()
                    .getString(
                        "uiSettings_startingView",
                        "2"
                    )
                    ?.toInt()
            ) {
                0 ->
                    NowPlayingPage()
                1 ->
                    QueueScreenPage()
                2 ->
                    LibraryPagerScreen()
                3 ->
                    FileBrowserScreen()
                4 ->
                    PlaylistListPage()
                5 ->
                    SmartListScreen()
                6 ->
                    BookmarkListScreen()
                7 ->
                    EffectPagerScreen()
                else ->
                    LibraryPagerScreen()
            }
        }

    companion object {
        // Preference resources listed on the settings pages
        val defaultNavStyle = SettingsPage(
            listOf(
                R.xml.settings_simple
            ),
            true
        )

        /**
         * The notifications file is chosen by an SDK 33 check that runs once, when the companion
         * is initialised.
         */
        val selectedNavStyle = AdvancedSettingsPage(
            listOf(
                R.xml.settings_advanced_general,
                R.xml.settings_advanced_scanner,
                R.xml.settings_advanced_library,
                R.xml.settings_advanced_ui,
                R.xml.settings_advanced_now_playing,
                R.xml.settings_advanced_artwork,
                R.xml.settings_advanced_audio,
                R.xml.settings_advanced_bookmarks,
                R.xml.settings_advanced_browser,
                if (ResourceUtils.isAtLeastSdk(33))
                    R.xml.settings_advanced_notifications
                else
                    R.xml.settings_advanced_notifications_buttons,
                R.xml.settings_advanced_media_controls,
                R.xml.settings_advanced_fentebex,
                R.xml.settings_advanced_backup,
                R.xml.settings_version
            ),
            true
        )
    }
}
