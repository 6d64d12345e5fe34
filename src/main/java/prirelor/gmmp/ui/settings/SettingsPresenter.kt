/*
 * Drives a settings container whose nested preference screens live on a stack: the bottom entry is
 * the root, the top is the one shown, and back pops through it. Attaching the view empties the
 * stack, and attaching to a lifecycle owner subscribes to two preferences. Starting copies the top
 * screen's title to the toolbar. Each theme style emission reapplies a base theme, clears the
 * stack after the first emission and replaces the EventBus-registered ServiceConnector held by
 * ServiceHolder. The help menu gets its page from HelpUrlSelector, which looks up the current
 * helpKey in helpUrls.
 */
package prirelor.gmmp.ui.settings

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceScreen
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import app.ui.base.PresenterViewModel as PresenterFactoryBase
import prefs.SettingsStore
import pd.MenuBehavior
import helpmenu.HelpMenuBehavior
import settingsview.SettingsView
import extensions.applyBaseTheme
import extensions.listen
import extensions.observeIn
import messages.Toaster
import theme.ThemeManager
import org.greenrobot.eventbus.EventBus
import services.ServiceHolder
import services.ServiceConnector
import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import java.util.Stack

class SettingsPresenter(context: Context, arguments: Bundle) : BaseContainerPresenter<SettingsView>(context) {

    init {
        // Stores the constructor's Bundle in the inherited arguments property; the showBack
        // initializer reads the constructor parameter directly.
        this.arguments = arguments
    }

    companion object {
        /**
         * Exact-match table from help key to help page; a key with no entry gets the fallback in
         * HelpUrlSelector, and the two about keys share one page.
         */
        val helpUrls = mapOf(
            "settings_screen_simple" to "https://app-help.example/p/help-simple-settings.html",
            "settings_screen_simple_scanner" to "https://app-help.example/p/help-settings-simple-scanner.html",
            "settings_screen_simple_general" to "https://app-help.example/p/help-settings-simple-general.html",
            "settings_screen_simple_ui" to "https://app-help.example/p/help-settings-simple-ui.html",
            "settings_screen_simple_artwork" to "https://app-help.example/p/help-settings-simple-artwork.html",
            "settings_screen_simple_audio" to "https://app-help.example/p/help-settings-simple-audio.html",
            "settings_screen_simple_bookmarks" to "https://app-help.example/p/help-settings-simple-bookmarks.html",
            "settings_screen_simple_about" to "https://app-help.example/p/help-settings-about.html",
            "settings_screen_advanced" to "https://app-help.example/p/help-settings-advanced.html",
            "settings_screen_advanced_about" to "https://app-help.example/p/help-settings-about.html",
            "settings_screen_advanced_artwork" to "https://app-help.example/p/help-settings-advanced-artwork.html",
            "settings_screen_advanced_audio" to "https://app-help.example/p/help-settings-advanced-audio.html",
            "settings_screen_advanced_eq" to "https://app-help.example/p/help-settings-advanced-equalizer.html",
            "settings_screen_advanced_crossfade" to "https://app-help.example/p/help-settings-advanced-crossfade.html",
            "settings_screen_advanced_replaygain" to "https://app-help.example/p/help-settings-advanced-replaygain.html",
            "settings_screen_advanced_silence_removal" to "https://app-help.example/p/help-settings-advanced-silence-removal.html",
            "settings_screen_advanced_seek_time" to "https://app-help.example/p/help-settings-advanced-seek-time.html",
            "settings_screen_advanced_audio_focus" to "https://app-help.example/p/help-settings-advanced-audiofocus.html",
            "settings_screen_advanced_playback" to "https://app-help.example/p/help-settings-advanced-playback.html",
            "settings_screen_advanced_volume_adjust" to "https://app-help.example/p/help-settings-advanced-volume-adjust.html",
            "settings_screen_advanced_audio_other" to "https://app-help.example/p/help-settings-advanced-audio-other.html",
            "settings_screen_advanced_fentebex" to "https://app-help.example/p/help-settings-advanced-fentebex.html",
            "settings_screen_advanced_backup" to "https://app-help.example/p/help-settings-advanced-backup.html",
            "settings_screen_advanced_bookmarks" to "https://app-help.example/p/help-settings-advanced-bookmarks.html",
            "settings_screen_advanced_browser" to "https://app-help.example/p/help-settings-advanced-browser.html",
            "settings_screen_advanced_general" to "https://app-help.example/p/help-settings-advanced-general.html",
            "settings_screen_advanced_library" to "https://app-help.example/p/help-settings-advanced-library.html",
            "settings_screen_advanced_scanner" to "https://app-help.example/p/help-settings-advanced-scanner.html",
            "settings_screen_advanced_ui" to "https://app-help.example/p/help-settings-advanced-ui.html",
            "settings_screen_advanced_ui_theme_builder" to "https://app-help.example/p/help-settings-advanced-theme-builder.html",
            "settings_screen_advanced_now_playing" to "https://app-help.example/p/help-settings-advanced-now-playing.html",
            "settings_screen_advanced_customize_gestures" to "https://app-help.example/p/help-settings-advanced-customize.html",
            "settings_screen_advanced_navigation_mode" to "https://app-help.example/p/help-navigation-modes.html",
            "settings_screen_advanced_notifications" to "https://app-help.example/p/help-advanced-notification-settings.html",
            "settings_screen_advanced_media_controls" to "https://app-help.example/p/help-advanced-media-controls-settings.html")
    }

    /**
     * Passed as a function rather than a string, so each invoke reads helpKey at that moment;
     * changing helpKey after the menu is added still changes the URL returned.
     */
    class HelpUrlSelector(private val receiver: SettingsPresenter) : () -> String {
        override fun invoke(): String =
            helpUrls[receiver.helpKey] ?: "https://app-help.example/p/help-settings.html"
    }

    class PresenterFactory : PresenterFactoryBase<SettingsPresenter>()

    /**
     * Created on first use, in onAttach; with no stored value the style is "Material Dark", which
     * no branch of the when names, so it reaches the else branch and applies GMTE_Theme_Dark with
     * true as the third argument.
     */
    private val themeStyle by lazy { SettingsStore.rxSettings.getString("theme_baseStyle", "Material Dark") }
    /**
     * Boolean preference with a default of false; only its later changes are acted on, in
     * onAttach.
     */
    private val flagSetting by lazy { SettingsStore.rxSettings.getBoolean("sdjfiojdswemv", false) }

    var pendingTitle: String? = null
    /**
     * True from onStart until the next onPause.
     */
    var resumed = false
    /**
     * Shared with backStack; popScreen never removes its last entry, while onViewAttached and
     * later theme emissions empty it.
     */
    val screenStack = Stack<PreferenceScreen>()

    /** The screens back returns through (NavigationFragment reads it): the same stack. */
    @JvmField val backStack: Stack<PreferenceScreen> = screenStack
    @JvmField val backStackEnabled = true
    /** Whether the screen shows back before any screen is stacked ("showBack" argument). */
    @JvmField val showBack = arguments.getBoolean("showBack")

    /** Back from a nested screen (popScreen). */
    fun navigateBack(): Boolean = popScreen()

    val emptyIndex = -1
    var helpKey = ""

    /**
     * Drops the top screen, then shows the one below it and returns true. With one screen (the
     * root) or none, nothing changes and it returns false, so back leaves the settings.
     */
    fun popScreen(): Boolean {
        // For a stack of root, A and B, B is dropped, A is shown and true is returned; a second
        // call drops A and shows the root; a third returns false.
        if (screenStack.size < 2) {
            return false
        }
        screenStack.pop()
        // The pop happens even with no view attached, in which case nothing is shown but the stack
        // still shrinks.
        view?.showScreen(screenStack.peek())
        return true
    }

    /**
     * Reports emptyIndex, -1, as the layout id instead of a resource id.
     */
    override val layoutId: Int get() = emptyIndex

    override fun onViewReady() {
        // The help menu is registered under the MenuBehavior key and receives a selector bound to
        // this presenter.
        addBehavior(MenuBehavior::class, HelpMenuBehavior(context, HelpUrlSelector(this)))
    }

    override fun onAttach(lifecycleOwner: LifecycleOwner) {
        // Subscription is disposed with the owner's lifecycle. Every emitted style reapplies a
        // base theme, and any value not listed falls through to the dark theme. The first value is
        // the style in use when the screen opens.
        var styleSeen = false
        // Each attach builds its own subscription and its own styleSeen flag, so the first
        // emission after any attach leaves the stack intact.
        themeStyle.observeIn(AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle)).listen { baseStyle ->
            when (baseStyle) {
                "Material Light 2" -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Material_Light2, false)
                "Material Dark 2" -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Material_Dark2, true)
                "Material Black 2" -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Material_Black2, true)
                "Material Light" -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Light, false)
                "Material Black" -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Black, true)
                else -> ThemeManager.getInstance().applyBaseTheme(context, R.style.GMTE_Theme_Dark, true)
            }

            // A theme change (a later value) empties the screen stack: the screens are built again.
            if (styleSeen) screenStack.clear()
            styleSeen = true

            val holder: ServiceHolder? = ServiceHolder.instance

            // The holder is created only when none exists; an existing one is reused across
            // emissions and attaches.
            if (holder == null && context != null) {
                ServiceHolder.instance = ServiceHolder(context)
            }

            // Runs on every style emission, so each one writes the first_time flag and builds and
            // registers a fresh ServiceConnector in place of the previous one.
            ServiceHolder.instance!!.also {
                ThemeManager.getInstance().getEditor().putBoolean("first_time", false).apply()
                // Unregistering before the overwrite matters: once the field points at the new
                // connector, the old one can no longer be reached to unregister.
                it.connector?.let { old -> EventBus.getDefault().unregister(old) }
                it.connector =
                    ServiceConnector(context)
                EventBus.getDefault().register(it.connector)
            }

        }

        // Reacts to each change of the flag (not to its value when the screen opens), whatever
        // the new value, by popping one screen and showing the toast.
        flagSetting.asObservable().skip(1).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle))).listen {
            // The result of popScreen is ignored: with only the root left nothing is popped, yet
            // the toast is still shown.
            popScreen()
            Toaster.show(R.string.full_version_unlock)
        }
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
        resumed = true

        // The check is needed because peek on an empty Stack throws EmptyStackException, and the
        // stack is empty right after onViewAttached clears it.
        if (!screenStack.empty()) {
            // The title is set only if the view, its toolbar host and its toolbar are all present;
            // otherwise this step is skipped.
            view?.toolbarHost?.toolbar?.let { toolbar ->
                toolbar.title = screenStack.peek().title
            }
        }
    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {
        resumed = false
    }

    override fun onViewAttached() {
        // Clearing after the base call gives a newly attached view an empty stack, so popScreen
        // returns false until two screens are stacked again.
        super.onViewAttached()

        screenStack.clear()
    }
}
