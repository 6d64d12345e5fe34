package prirelor.gmmp.ui.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Size
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.view.ActionMode

import com.zhuinden.simplestack.Backstack
import com.zhuinden.simplestack.StateChanger as BackstackView
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.actions.DialogFactory
import app.ads.view.AdView2
import app.bottomnav3.MainNavigationHost
import app.bottomnav3.RootMainNavigationHost
import app.callbacks2.DelayedAction
import app.callbacks2.MultiCallback
import app.core.ServiceConnections
import app.device.DeviceInfo
import app.dispatch.CallbackDispatcher as StartupCallbacks
import app.drawer.view.DrawerViewHolder
import app.drawer.view.MainPageDelegate
import app.event.ActivityResultEvent
import app.event.AlertDialogEvent
import app.functions.CallbackDispatcher as PermissionCallbacks
import app.functions.ConfigureDialogFunction
import app.functions.UiActionDispatcher
import app.library.CallbackDispatcher as LibraryCallbacks
import app.menu.ScrollableView
import app.nav.host.BaseMainHost
import app.nav.screens.FragmentTransitionHelper
import app.palette.model.ThemeManager
import app.prompts.PromptCallback
import app.ui.navigation.MainScreenController
import app.ui.navigation.NavigationScreenController
import app.util.StorageUtil
import app.util3.DebugLog
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import prirelor.gmmp.playback.service.MusicService
import settings.AppPreferences
import app.ui.base.BaseFragment
import app.ui.base.PresenterActivity
import app.callbacks2.MainView
import app.media.controls.ServiceAction
import app.event.MessageEvent
import app.event.TextHolder
import app.nav.screens.NavigationEntry
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView

import com.google.android.gms.ads.AdView

import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView

/**
 * Hosts the main fragment slot and an optional banner ad area, with MainPresenter as its
 * presenter.
 */
class MainActivity : PresenterActivity<MainPresenter>(), MainView {

    @JvmField
    var adView: AdView? = null

    /**
     * A plain public field, like adView. It is null until a backstack is assigned.
     */
    @JvmField
    var backstack: Backstack? = null

    val rootView: View by bindView(android.R.id.content)

    val mainFragmentSlot: ViewGroup by bindView(R.id.main_fragment_slot)

    /**
     * The banner views are nullable, so every use must handle a layout that lacks them. Only
     * main_fragment_slot and the content root are declared non-null.
     */
    val bannerAdContainer: FrameLayout? by bindOptionalView(R.id.adContainer)

    val bannerAdFallback: View? by bindOptionalView(R.id.refresh_ads)

    val bannerAdFallbackMetadataView: CustomMetadataView? by bindOptionalView(R.id.screen_stats_metadata_view)

    val bannerAdFallbackButton: Button? by bindOptionalView(R.id.dismiss_button)

    /** The selection (multi-select) action mode while one runs. */
    private var actionMode: ActionMode? = null

    /** Gets the answer of the permission request that runs now. */
    private var permissionCallback: ((Any?) -> Any?)? = null

    /** Asks for permissions; the callback gets true when every one was given. */
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val callback = permissionCallback
            permissionCallback = null
            callback?.invoke(results.isNotEmpty() && results.values.all { it })
        }

    /** The review flow was shown: MultiCallback marks the review as asked for. */
    override fun showTrackDetails(reviewManager: ReviewManager, reviewInfo: ReviewInfo) {
        reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener { MultiCallback(this, 0).onComplete(it) }
    }

    /** Navigation ends a selection that is still running. */
    override fun clearPendingNavigation() {
        actionMode?.finish()
        actionMode = null
    }

    /** Shows the banner: the ad when one loads, else the fallback with the playing track. */
    override fun showAds(
        bounds: Boolean,
        screenSize: Size?,
        forceRefresh: Boolean
    ) {
        val size = screenSize ?: getScreenSize()
        bannerAdContainer?.visibility = View.VISIBLE
        AdView2.AdHelper.loadMetadata(this, size)
        AdView2.AdHelper.loadBannerAd(this, bounds, size, forceRefresh)
    }

    /** Loads the banner again, at the size of the current window. */
    override fun refreshAds(
        bounds: Boolean,
        screenSize: Size?,
        forceRefresh: Boolean
    ) {
        destroyAds()
        showAds(bounds, screenSize, forceRefresh)
    }

    /** The main screen counts as active from its start on; MainPresenter then goes on with the scan. */
    override fun isPlaybackActive(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override fun getCloseButton(): Button? = bannerAdFallbackButton

    override fun setBannerAd(adView: AdView) {
        this.adView = adView
    }

    override fun onPauseAds() {
        adView?.pause()
    }

    override fun getFallbackMetadataView(): CustomMetadataView? = bannerAdFallbackMetadataView

    override fun beginActionMode(callback: ActionMode.Callback?): ActionMode? {
        actionMode = if (callback != null) startSupportActionMode(callback) else null
        return actionMode
    }

    override fun pauseAds() {
        adView?.pause()
    }

    /** Opens or closes the drawer of the drawer style; the presenter keeps the state. */
    override fun setDrawerOpen(open: Boolean) {
        val host = presenter?.router as? DrawerViewHolder
        if (host != null) {
            if (open) host.drawerLayout.openDrawer(GravityCompat.START) else host.closeDrawerIfOpen()
        }
        presenter?.state?.drawerOpen = open
    }

    /** After an upgrade: shows what is new since [bottomInset], the version code last seen plus one. */
    override fun setBottomInset(bottomInset: Int) {
        window.decorView.post(DelayedAction(bottomInset, 0, this))
    }

    override fun getAdContainer(): FrameLayout? = bannerAdContainer

    override fun getHostContext(): Context = this

    override fun getPlaceholderView(): View? = bannerAdFallback

    /** Stops the banner for good: the next showAds loads a new one. */
    override fun onStopAds() {
        destroyAds()
    }

    override fun getBannerAd(): AdView? = adView

    override fun findTabFragment(tag: String): BaseFragment<*>? =
        supportFragmentManager.findFragmentByTag(tag) as? BaseFragment<*>

    override fun onResumeAds() {
        adView?.resume()
    }

    /** Asks for Bluetooth (Android 12 on) when the playback resumes on a Bluetooth device. */
    override fun refreshNowPlaying() {
        if (Build.VERSION.SDK_INT >= 31
            && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            askPermissions(listOf("android.permission.BLUETOOTH_CONNECT"), PermissionCallbacks(this, 3))
        }
    }

    override fun getScreenSize(): Size? = Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)

    /**
     * The main backstack, beginning with [navigationEntry]; its changes go to [backstackView].
     * With [backstack] the changer is attached at once, so the first entry is shown now.
     */
    override fun createBackstack(navigationEntry: NavigationEntry, backstackView: BackstackView, backstack: Boolean): Backstack {
        val stack = Backstack()
        stack.setup(listOf(navigationEntry))
        if (backstack) {
            stack.setStateChanger(backstackView)
        }
        this.backstack = stack
        return stack
    }

    /** Shows the dialog a screen posted, unless the activity is closing. */
    override fun handleScreenEvent(playlistItem: TextHolder) {
        if (!isFinishing) {
            try {
                DialogFactory.showDialog(this, playlistItem)
            } catch (e: Throwable) {
                DebugLog.logErrorWithCause("safeRun", e.message, e)
            }
        }
    }

    /**
     * A prompt shows its dialog as the screens' dialogs do; the buttons of a confirm dialog give the
     * answer after their own actions: true for the positive button, false for the negative one.
     */
    override fun showPrompt(payload: TextHolder, callback: PromptCallback) {
        handleScreenEvent(if (payload !is AlertDialogEvent) payload else AlertDialogEvent(payload.title, payload.message,
            payload.positiveText, { payload.action(it); callback(true) }, payload.negativeText,
            { payload.negativeCallback?.invoke(it); callback(false) }, payload.cancelable))
    }

    /** The view of the navigation host in the main slot. */
    fun getNavigationHostView(): View? = mainFragmentSlot.getChildAt(0)

    override fun invalidateMenu() {
        invalidateOptionsMenu()
    }

    /** The activity is gone once destroyed. */
    override fun isDetached(): Boolean = isDestroyed

    /** The screen on top shows its content again. */
    override fun refreshContent() {
        presenter?.state?.currentFragment?.refreshContent()
    }

    /** Before Android 11 the storage permissions; once given the library scan starts. */
    override fun showMiniPlayer() {
        val permissions = listOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            presenter?.startLibraryScan()
        } else {
            askPermissions(permissions, StartupCallbacks(this, 4))
        }
    }

    /** The stored colour theme (light, dark or black) styles the views inflated from here on. */
    override fun applyTheme() {
        val themeId = ThemeManager.ThemeManagerFactory.getInstance(this)?.colorTheme?.themeId ?: 0
        if (themeId != 0) {
            setTheme(themeId)
        }
    }

    override fun showSnackbar(messageEvent: MessageEvent?) {
        val message = messageEvent?.message
        if (!message.isNullOrEmpty()) {
            Snackbar.make(mainFragmentSlot, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun hideAds() {
        bannerAdContainer?.visibility = View.GONE
        bannerAdFallback?.visibility = View.GONE
    }

    /**
     * Results go out on the bus to the screen that asked (by request code); a folder picked for
     * writing (request 42) is kept writable.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intentData : Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intentData)
        val uri = intentData?.data
        if (requestCode == 42 && resultCode == RESULT_OK && uri != null) {
            try {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                StorageUtil.loadGrantedUris(this)
            } catch (e: SecurityException) {
                DebugLog.logErrorWithCause("StorageUtil", e.message, e)
            }
        }
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, intentData))
    }

    override fun onBackPressed() {
        if (presenter?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DeviceInfo.init(applicationContext)
        presenter?.router?.onConfigurationChanged(newConfig)
        // Each orientation has its navigation style: another one builds the screen again.
        hideProgress()
        if (adView != null) {
            refreshAds(false, getScreenSize(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter lives in a view model, so a re-created activity gets the one it had.
        val factory = ViewModelProvider(this)[MainPresenter.MainPresenterFactory::class.java]
        val presenter = factory.presenter ?: MainPresenter(applicationContext).also {
            factory.presenter = it
        }
        presenter.setView(this)

        setContentView(presenter.layoutId)

        // The router of the navigation style fills the main slot with its layout.
        val router = createRouter(navigationMode(), DeviceInfo.isSplitModeSupported(), presenter)
        layoutInflater.inflate(router.layoutId, mainFragmentSlot, true)
        presenter.router = router

        // The main backstack starts on the router's first screen; the presenter shows its changes.
        presenter.state.transitionHelper = FragmentTransitionHelper(supportFragmentManager)
        presenter.state.preferences = createBackstack(router.getHostState().startingItem, presenter, true)

        attachPresenter(presenter)
        presenter.handleIntent(intent)
    }

    override fun onDestroy() {
        destroyAds()
        backstack?.detachStateChanger()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && presenter?.dispatchKeyEvent(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        presenter?.handleIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        presenter?.router?.onOptionsItemSelected(item) == true || super.onOptionsItemSelected(item)

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        presenter?.router?.onPostCreate(savedInstanceState)
    }

    /** The main screen keeps the system bars, so a change of them needs nothing here. */
    override fun onSystemUiVisibilityChange(visibility: Int) {
    }

    /** Asks for the permissions in [items]; [action] gets true when all were given. */
    override fun updateQueue(
        items: List<*>,
        action: ServiceAction
    ) {
        askPermissions(items.filterIsInstance<String>(), action)
    }

    /**
     * Another navigation style than the router's (changed in the settings) starts the screen afresh:
     * a re-created one would bring back the old style's screens from its saved state.
     */
    override fun hideProgress() {
        val router = presenter?.router ?: return
        val matches = when (navigationMode()) {
            "DRAWER" -> router is DrawerViewHolder
            "TABS" -> router is MainScreenController
            "BOTTOM" -> router is MainNavigationHost
            else -> true
        }
        if (!matches) {
            finish()
            startActivity(Intent(this, javaClass))
        }
    }

    /** The settings or an event asks the whole screen to be built again. */
    override fun refresh() {
        recreate()
    }

    /**
     * All-files access (Android 11 on): a dialog leads to the system setting; with access the
     * library scan goes on. Before Android 11 the storage permissions are asked for.
     */
    override fun requestStorageAccess() {
        if (Build.VERSION.SDK_INT < 30) {
            showMiniPlayer()
            return
        }
        if (Environment.isExternalStorageManager()) {
            presenter?.startLibraryScan()
            return
        }
        if (isFinishing) return
        MaterialDialog(this).show {
            title(R.string.start_storage_access_title)
            message(R.string.start_storage_access_message)
            cancelable(false)
            positiveButton(R.string.ok) { LibraryCallbacks(this@MainActivity, 1).invoke(it) }
            neutralButton(R.string.help) { UiActionDispatcher(this@MainActivity, 4).invoke(it) }
            negativeButton(R.string.menu_exit) { ConfigureDialogFunction(this@MainActivity, 4).invoke(it) }
        }
    }

    /** Leaves the app: the service connection goes, MusicService stops and the activity ends. */
    override fun shutdown() {
        ServiceConnections.connection?.unbind()
        ServiceConnections.connection = null
        stopService(Intent(this, MusicService::class.java))
        finish()
    }

    /** A page's title and description, on the toolbar of the screen on top. */
    override fun showMessage(title: String?, message: String?) {
        val toolbar = try {
            (presenter?.state?.currentFragment as? ScrollableView)?.toolbar
        } catch (e: IllegalStateException) {
            null
        }
        if (toolbar != null) {
            toolbar.title = title
            toolbar.subtitle = message
        } else {
            setTitle(title)
        }
    }

    override fun destroyAds() {
        adView?.destroy()
        bannerAdContainer?.removeAllViews()
        adView = null
    }

    /** The router of a navigation style (BOTTOM, TABS or DRAWER); the split ones keep now playing in view. */
    private fun createRouter(mode: String, split: Boolean, presenter: MainPresenter): BaseMainHost {
        val slot: View = mainFragmentSlot
        return when (mode) {
            "DRAWER" -> if (split) MainPageDelegate(slot, presenter) else DrawerViewHolder(slot, presenter)
            "TABS" -> if (split) NavigationScreenController(slot, presenter) else MainScreenController(slot, presenter)
            else -> if (split) RootMainNavigationHost(slot, presenter) else MainNavigationHost(slot, presenter)
        }
    }

    /**
     * The navigation style stored for the current orientation (MiscFunction stores it); new
     * installs get the bottom navigation.
     */
    private fun navigationMode(): String {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val default = if (AppPreferences.versionCode() >= 553) "BOTTOM" else "DRAWER"
        val key = if (landscape) "uiSettings_navigationMode_landscape" else "uiSettings_navigationMode"
        return AppPreferences.getPrefs().getString(key, default) ?: default
    }

    private fun askPermissions(permissions: List<String>, callback: (Any?) -> Any?) {
        permissionCallback = callback
        permissionRequest.launch(permissions.toTypedArray())
    }
}
