/*
 * Coordinates the main screen: it acts as the Simple Stack state changer that drives fragment
 * navigation, and turns launch intents, back presses, key events and event-bus messages into
 * backstack and view calls. Navigation state lives in the shared AppSettings object: the backstack
 * (held in state.preferences), the transition helper, the current fragment, the page index and the
 * drawer flag. The optional router host gets the first say on back, key and menu handling, and
 * navigation falls back to the plain backstack when the host declines. Lifecycle overrides start
 * and bind the music service, subscribe preference flows, register the ad and playing-info
 * presenters, and run startup work such as the library scan, the smart-playlist install and the
 * review prompt. onDestroy drops the backstack, transition helper and fragment references.
 */
package prirelor.gmmp.ui.main

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.format.DateUtils
import android.view.KeyEvent
import androidx.appcompat.view.ActionMode
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.actionmode.ActionModeEvent
import misc.AdsConfig
import app.ads.view.AdPresenter
import app.events.EventSubscriber.Companion as EventBusHelper
import app.callbacks2.AppSettings
import app.callbacks2.ConsentFormCallback
import app.callbacks2.DeferredRunnable
import app.callbacks2.MainView
import app.callbacks2.ReviewFlowCallback
import app.callbacks2.TaskRunnable
import kotlin.collections.listOf as wrapInList
import settings.AppPreferences
import app.core.AppResources
import app.core.ServiceConnections
import app.callbacks.PlayerDefaultsSupplier as DialogCallback
import app.dispatch2.ActionDispatcher
import app.dispatch2.ValueDispatcher
import app.drawer.DrawerStateEvent
import app.drawer.ToggleDrawerEvent
import app.event.*
import app.executor.BackgroundTask
import app.files.FileEntry
import app.functions.MiscFunction
import app.functions.MiscQueryFunction
import app.device.DeviceInfo
import app.common.AppUtils.Companion.resolveFileFromUri
import app.library.CallbackDispatcher
import app.lifecycle.lifecycleProvider
import app.logging.logMessage
import app.media2.FileUtils
import app.media2.MediaHelpers
import app.media2.AppHelpers.wrapProvider
import app.media3.MediaActions
import app.menu.MenuActionEvent
import app.menu.ScrollableView as MenuSource
import app.info.view.ActionSupplier as MenuCallback
import app.nav.host.BaseMainHost
import app.nav.screens.AlbumArtistDetailsAltPage
import app.nav.screens.AlbumDetailsAltPage
import app.nav.screens.ArtistDetailsSecondaryScreen
import app.nav.screens.NavigationEntry
import app.nav.screens.NowPlayingPage
import app.nav.screens.SearchAltPage
import app.playback.MusicServiceConnection
import app.playinginfo.PlayingInfoPresenter
import app.playinginfo.PlayingInfoProvider
import app.playinginfo.PlayingInfoView
import app.prompts.PromptCallback
import app.purchase2.PurchaseManager
import app.rx.emitPair
import app.rx.identity
import app.rx.subscribeWith
import app.rx.zeroCounter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.scope.ScopeFlowPair
import app.smartplaylist.SmartPlaylist
import io.reactivex.rxjava3.schedulers.Schedulers
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.viewmodel.BaseAdViewModel as PresenterComponent
import app.ui.preferences.lifecycleFlow
import app.helpers.LiveDataFlows
import app.util.AppUtils
import app.util3.DebugLog
import app.version.getVersionCode
import com.google.android.ump.UserMessagingPlatform
import com.google.android.play.core.review.ReviewManagerFactory
import app.tracking.AnalyticsEvent
import com.zhuinden.simplestack.StateChange
import com.zhuinden.simplestack.StateChanger
import prirelor.gmmp.R
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.work.install.InstallSmartPlaylistsWorker
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As a StateChanger, this presenter receives every backstack change through handleStateChange;
 * view, context, lifecycleState, findHandler and registerItem come from the base presenter.
 */
class MainPresenter(context: Context) : BasePresenter<MainView>(context), StateChanger {

    /**
     * Mutable state shared by every method here; AppSettings is built with this presenter, and its
     * preference delegates are read with a null receiver throughout.
     */
    val state = AppSettings(this)
    val layoutId = R.layout.activity_main
    /**
     * Each use of the router is null-safe, so without a host the presenter uses its own backstack
     * logic. dispatchKeyEvent is the exception: with no host it reports every key as handled.
     */
    var router: BaseMainHost? = null

    /**
     * Both branches call stateChangeComplete, which the backstack waits for before it processes
     * the next change. In the navigating branch it is called right after the transition helper has
     * navigated and before the new fragment and analytics are handled.
     */
    override fun handleStateChange(stateChange: StateChange, callback: StateChanger.Callback) {

        with(state) {
            try {
                // The new top key is cast to NavigationEntry; a failure here is caught and logged
                // below.
                val entry = stateChange.topNewKey<NavigationEntry>()

                // Navigation runs only when the entry carries the "reloadNavigationKey" flag or
                // differs from the previous top entry. Otherwise only the callback is signalled, so
                // re-selecting the same entry changes nothing.
                if (entry.arguments.getBoolean("reloadNavigationKey", false) || entry != stateChange.topPreviousKey<NavigationEntry?>()) {

                    view?.clearPendingNavigation()
                    transitionHelper?.navigate(stateChange)
                    callback.stateChangeComplete()

                    val mainView = view
                    if (mainView != null) {

                        // Cached so that dispatchKeyEvent, navigate and ReloadPageEvent handling
                        // work on the fragment for the new top key.
                        currentFragment = mainView.findTabFragment(entry.key)

                        val bundle = Bundle()
                        bundle.putString("screen_class", entry.entryKey)
                        // Each navigation that is carried out posts one screen_view analytics
                        // event whose screen_class is the entry's entryKey.
                        EventBusHelper.post(AnalyticsEvent("screen_view", bundle))
                        router?.onNavigated(stateChange)
                    }
                } else {
                    callback.stateChangeComplete()
                }
            } catch (e: Throwable) {
                // Any failure is only logged and the change is not retried; if it is thrown before
                // stateChangeComplete, that call is skipped.
                DebugLog.logError("safeRun", e.message, e)
            }
        }

    }

    fun clearPendingNavigation() {
        try {
        } catch (e: Throwable) {
            DebugLog.logError("safeRun", e.message, e)
        }
    }

    /**
     * Returns whether back was consumed. The router decides first, then a history rotation, then
     * backstack.goBack(). Example: history [A, B, C] with top C equal to the router's current
     * entry becomes [C, A, B], set with direction BACKWARD, and returns true. With one entry, or a
     * top that differs from the router's entry, goBack's result is returned.
     */
    fun popBackStack(): Boolean {

        var handled = false

        // This is the router's starting entry as it shows it. It may differ from the top of the
        // backstack history.
        val currentEntry = router?.let { it.entryAt(it.getHostState().startingItem) }

        // With no backstack, handled stays false.
        state.preferences?.let { backstack ->

            if (router?.canHandleBackstack(backstack) == true) {

                handled = true

            } else {
                val history = backstack.getHistory<Any?>()

                // In Simple Stack the top is the last element of the history, so the loop below
                // copies every entry except that one, after it.
                val top = history.top<Any?>() as NavigationEntry?
                val entries = history
                val size = entries.size

                if (top != null && entries.size > 1 && top == currentEntry) {

                    // Keep the top entry and move it in front of the rest of the history
                    val navigationEntries = arrayListOf<Any?>(top)

                    for (i in 0 until size - 1) {
                        navigationEntries.add(entries[i])
                    }
                    backstack.setHistory(navigationEntries, StateChange.BACKWARD)
                    handled = true
                } else {
                    // Otherwise the result of backstack.goBack() decides whether back was consumed.
                    handled = backstack.goBack()
                }
            }
        }
        return handled
    }

    /**
     * Handles three intent actions and ignores all others, including intents with no action. A
     * VIEW intent whose data resolves to no file does nothing.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.action

        if (action != null) {

            when (action) {
                "android.intent.action.VIEW" -> {
                    val fileUri = resolveFileFromUri(context, intent)

                    fileUri?.let { targetFile ->

                        if (BasePresenter.musicService == null
                            && lifecycleState !== Lifecycle.Event.ON_STOP
                            && lifecycleState !== Lifecycle.Event.ON_DESTROY) {

                            // The music service is not bound yet, so the same intent is handed to
                            // TaskRunnable 100 ms later to try again. Once the lifecycle has
                            // reached ON_STOP or ON_DESTROY, this branch is skipped and the file
                            // is opened at once.
                            AndroidSchedulers.mainThread().scheduleDirect(TaskRunnable(0, this, intent), 100L, TimeUnit.MILLISECONDS)

                        } else {

                            val extension = FileUtils.getExtension(targetFile)

                            // The extension check ignores case, so both "mix.spl" and "MIX.SPL"
                            // load as a smart playlist; any other file is queued as a single
                            // FileEntry.
                            if (extension.equals("spl", ignoreCase = true)) {

                                val playlist = SmartPlaylist()
                                playlist.load(targetFile)
                                MediaActions.dispatchArtworkAction(context, playlist, 0)

                            } else {

                                val chain = FileEntry(targetFile, null)

                                val list = wrapInList(chain)

                                MediaActions.postQueueOrder(0, 9, list, false)
                            }
                        }
                    }
                }
                "android.media.action.MEDIA_PLAY_FROM_SEARCH" -> {
                    // Intents without extras post nothing. The query is null when the extras lack
                    // SearchManager.QUERY, and the whole Bundle is sent along with it.
                    val extras = intent.extras
                    extras?.let {
                        EventBus.getDefault()
                            .post(VoiceSearchQuery(extras.getString(SearchManager.QUERY), extras))
                    }
                }
                "prirelor.gmmp.navigate" -> {
                    val extras = intent.extras
                    // A missing or blank "view" extra becomes null and matches no branch. Only
                    // "search" navigates, and it goes through navigate(), which reuses the top
                    // page when it has the same class and key.
                    val target = extras?.getString("view", "").takeUnless { it.isNullOrBlank() }

                    when (target) {
                        "search" -> {
                            navigate(SearchAltPage())
                        }
                    }
                }
            }
        }
    }

    /**
     * The router gets the key with the backstack first. If it declines, the current fragment's
     * handleKeyDown decides, and the result is false when there is no fragment.
     */
    override fun dispatchKeyEvent(keyCode: Int, event: KeyEvent): Boolean {

        val host = router
        if (host != null) {
            if (!host.handleKeyEvent(keyCode, event, state.preferences)) {
                return state.currentFragment?.handleKeyDown(keyCode, event) ?: false
            }
        }

        return true
    }

    /**
     * Page indexes 1, 2 and 3 each show a title and description message; 0 and any other value
     * show nothing. Returns true only on page 0, and onStart uses that result to gate the review
     * prompt. Example: pageIndex 3 shows the settings strings and returns false.
     */
    fun updateToolbar(): Boolean {
        val mainView = view
        val state = state

        if (mainView != null) {

            when (state.pageIndex) {

                2 ->
                    mainView.showMessage(
                        getString(R.string.title_browser_gmmp),
                        getString(R.string.title_browser_description)
                    )
                1 ->
                    mainView.showMessage(
                        getString(R.string.title_generic_tracks),
                        getString(R.string.title_artist_description)
                    )
                3 ->
                    mainView.showMessage(
                        getString(R.string.title_generic_settings),
                        getString(R.string.title_settings_description)
                    )
            }
        }

        return state.pageIndex == 0
    }

    /**
     * Going to the page already on top (same class and same key) only passes the new arguments to
     * the current fragment, so no duplicate entry is pushed. Otherwise Simple Stack's goTo jumps
     * back to the key if it is already in history, or appends it. With no backstack nothing
     * happens.
     */
    fun navigate(entry: NavigationEntry) {
        val state = state

        val backstack = state.preferences
        val top = backstack?.top<Any?>() as NavigationEntry?

        if (top != null && top.javaClass === entry.javaClass && entry.key == top.key) { // same page class and key
            state.currentFragment?.updateArguments(entry.arguments)
        } else if (backstack != null) {
            backstack.goTo(entry)
        }
    }

    override fun hasFeature(): Boolean {
        return DeviceInfo.isSplitModeSupported()
    }

    /**
     * Returns true when back is consumed. The caller treats false as "not handled", which lets a
     * second quick press fall through.
     */
    fun handleBackPressed(): Boolean {

        var handled = false

        state.preferences?.let { backstack ->
            val current = backstack.top<Any?>() as NavigationEntry

            // A details page is showing
            if (current.javaClass == AlbumDetailsAltPage::class.java
                || current.javaClass == AlbumArtistDetailsAltPage::class.java
                || current.javaClass == ArtistDetailsSecondaryScreen::class.java) {
                // Detail pages are told to close through the bus before the backstack is popped.
                EventBusHelper.post(CloseDetailsEvent())
            }

            handled = popBackStack()

            // The shared service connection is unbound and cleared only when nothing consumed back
            // and SeekPosition reports position 0.
            if (!handled && SeekPosition.getPosition() == 0) { // Cleanup
                ServiceConnections.connection?.unbind()
                ServiceConnections.connection = null
            }
        }

        if (handled) {
            return true
        } else {
            // Double-back-to-exit: a press more than 5000 ms after the last recorded one shows the
            // message, records the time and consumes the press. Example: lastTimestamp 10000 and a
            // press at 17000 gives a gap of 7000, so the message is shown; a press at 19000 gives
            // 2000, so false is returned. With the preference off, an unconsumed press returns
            // false.
            if (state.doubleBackExitPref.getValue(null)) {
                val currentTime = Calendar.getInstance().time.time
                if (currentTime - state.lastTimestamp > 5000L) {

                    onEvent(MessageEvent(AppUtils.getString(R.string.generic_doubleBackMessage)))
                    state.lastTimestamp = currentTime

                    handled = true
                }

            }
        }

        return handled
    }

    /**
     * All of this runs only while a view is attached.
     */
    override fun pauseObservers() {
        super.pauseObservers()

        val mainView = view

        if (mainView != null) {

            val host = router
            // The playing-info presenter is registered only when the router itself implements
            // PlayingInfoView; its host state is cast to PlayingInfoProvider.
            if (host is PlayingInfoView) {
                registerItem(
                    PresenterComponent::class,
                    PlayingInfoPresenter(context, this, host, host.getHostState() as PlayingInfoProvider)
                )
            }

            mainView.hideProgress()

            // Below Android 11 the mini player is shown. On 11 and later the scan starts only with
            // all-files access; without it, the flag makes the next startLibraryScan call request
            // access instead of scanning.
            if (!AppUtils.isAtLeastSdk(Build.VERSION_CODES.R)) {
                mainView.showMiniPlayer()
            } else if (Environment.isExternalStorageManager()) {
                startLibraryScan()
            } else {
                state.awaitingStoragePermission = true
            }

            refreshMediaState()

            // refreshMediaState above has just replaced the ad presenter, so this lookup finds the
            // new one. Its banner loads only after the consent request calls back, and only when
            // the view is an Activity.
            val adPresenter = findHandler(PresenterComponent::class, AdPresenter::class)
            // The consent platform is asked before the banner loads.
            (mainView as? Activity)?.let { AdsConfig.requestConsent(it) { adPresenter?.loadAd() } }

            router?.onPresenterReady()

            // Update version check
            val changeLogVersion = getVersionCode(context) % 5000

            var appStartup = AppPreferences.sharedPreferences().getInt("changelog_lastVersionCode", 0)

            if (changeLogVersion != appStartup) {

                // A value above zero under the older "whats_new_version" key schedules
                // DeferredRunnable and deletes the key, so this happens once. It also forces
                // appStartup to 1, which makes the inset call below receive 2.
                val currentUpgradeTime = AppPreferences.sharedPreferences().getInt("whats_new_version", 0)
                if (currentUpgradeTime > 0) {
                    logMessage(this, "3.0 Upgrade detected")

                    AndroidSchedulers.mainThread().scheduleDirect(DeferredRunnable(this, 0))
                    AppPreferences.sharedPreferences().edit {
                        remove("whats_new_version")
                    }
                    appStartup = 1
                }

                // On a first install the stored value is 0 and no inset is set. Otherwise the
                // previous stored value plus one is passed: a stored 2 gives setBottomInset(3).
                if (appStartup > 0) {
                    view?.setBottomInset(appStartup + 1)
                }

                AppPreferences.sharedPreferences().edit {
                    putInt("changelog_lastVersionCode", changeLogVersion)
                }
            }
        }
    }

    /**
     * Leaves a single fresh AdPresenter for the current view. An existing one has its ad view
     * stopped, paused and hidden and is then removed before the new one is registered. Callers
     * load the ad afterwards through findHandler. Nothing happens without a view.
     */
    fun refreshMediaState() {

        if (view != null) {
            val adPresenter = findHandler(PresenterComponent::class, AdPresenter::class)
            if (adPresenter == null) {
                AdsConfig
                registerItem(PresenterComponent::class, AdPresenter(view!!))
            }
            if (adPresenter != null) {
                AdsConfig
                val adView = adPresenter.adView
                adView.onStopAds()
                adView.pauseAds()
                adView.hideAds()

                removeHandlers(PresenterComponent::class, AdPresenter::class)
                registerItem(PresenterComponent::class, AdPresenter(view!!))
            }
        }

    }

    /**
     * ShutdownEvent is posted before the view is asked to shut down.
     */
    fun shutdownApp() {
        EventBusHelper.post(ShutdownEvent())
        view?.shutdown()
    }

    /**
     * When a storage request is pending, this call only clears the flag and requests access, and
     * no scan starts. The scan work runs on the next call.
     */
    fun startLibraryScan() {

        with(state) {
            if (awaitingStoragePermission) {

                awaitingStoragePermission = false
                view?.requestStorageAccess()

            } else {

                // A sticky post stays on the bus, so scan subscribers that register later still
                // receive it.
                EventBusHelper.postSticky(ScanRequestEvent())

                // On Android 12 and later, now playing is refreshed when either Bluetooth resume
                // preference is on.
                if (AppUtils.isAtLeastSdk(Build.VERSION_CODES.S) && (alwaysResumeBluetoothPref.getValue(null) || smartResumeBluetoothPref.getValue(null))) {
                    view?.refreshNowPlaying()
                }

                // The first call only records the first start. The background task runs
                // from the second call on.
                if (!showedTrialPref.getValue(null)) {
                    showedTrialPref.setValue(null, true)
                } else if (showedTrialPref.getValue(null)) {
                    // Its prompt goes out on the bus: the check starts from the main thread's queue,
                    // once this presenter listens (it registers after the activity's onCreate).
                    AndroidSchedulers.mainThread().scheduleDirect {
                        Schedulers.io().scheduleDirect(BackgroundTask(1, context, this@MainPresenter))
                    }
                }

                // The install worker is enqueued on every call while the preference reads false.
                if (!smartPresetsInstalledPref.getValue(null)) { // Install smart playlists

                    WorkManager.getInstance().enqueue(
                        OneTimeWorkRequest.Builder(InstallSmartPlaylistsWorker::class.java).build()
                    )

                }

                // No scan has run yet
                if (AppPreferences.sharedPreferences().getLong("scanner_lastScanTime", 0L) == 0L) {
                    MediaHelpers.startScan(context, "full_scan")
                }

                // Setting this flag keeps subscribeObservers from starting the scan again.
                startupComplete = true

                if (view is MainActivity) {
                    AdsConfig
                }
            }
        }
    }

    override fun subscribeObservers(owner: LifecycleOwner) {

        if (view is MainActivity) {
            AdsConfig
            if (AdsConfig.adsInitialCheck && AdsConfig.adsInitialUnlockerCheck) {
                PurchaseManager
            }
        }

        val applicationContext = context.applicationContext

        // The connection is shared through ServiceConnections, so whichever of this method or
        // bindObservers runs first creates and binds it. Later calls rebind only when its service
        // is null.
        var connection = ServiceConnections.connection
        if (connection == null) {
            connection = MusicServiceConnection(applicationContext.applicationContext)
            connection.bind()
            ServiceConnections.connection = connection
        } else if (connection.service == null) {
            DebugLog.logDebug("MusicServiceConnection", "MusicService is null.  Rebinding MusicServiceConnection")
            connection.unbind()
            connection.bind()
        }


        with(state) {

            // Each flow is subscribed together with the owner and handed to a dispatcher or
            // function that receives it, several of which call back into this presenter.
            lifecycleFlow(owner, lazyRoot)
                    .subscribeWith(CallbackDispatcher(this@MainPresenter, 2))

            lifecycleFlow(owner, lazyClock)
                    .subscribeWith(MiscQueryFunction(2))

            val handlerObservable = lazyHandler.asObservable()
            val converter = wrapProvider(lifecycleProvider(owner.lifecycle))

            // The handler observable is paired with a scope built from the owner's lifecycle.
            emitPair(
                    identity(ActionDispatcher(this@MainPresenter, 4)), zeroCounter(),
                    ScopeFlowPair(handlerObservable, converter.scope)
            )

            lifecycleFlow(owner, navigationModePref)
                    .subscribeWith(ValueDispatcher(this@MainPresenter, 5))

            // A change of the style chosen for both orientations is copied to each; until then
            // each orientation keeps its own default.
            LiveDataFlows.observeChanges(lazyScope, null, owner)
                    .subscribeWith(MiscFunction(4))
        }

        // The router subscribes only after the presenter's own flows.
        router?.subscribeObservers(owner)

        if (AppUtils.isAtLeastSdk(Build.VERSION_CODES.R)) {
            val mainView = view

            // On Android 11 and later with playback active, the scan starts here if
            // startLibraryScan has not yet finished a run.
            if (mainView != null && mainView.isPlaybackActive() && !state.startupComplete) {
                startLibraryScan()
            }
        }

    }

    /**
     * The base class and the router are torn down first. Clearing the shared fields then makes
     * later navigate calls and ReloadPageEvent handling find no backstack.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        router?.onDestroy(owner)

        state.preferences = null
        state.transitionHelper = null
        state.currentFragment = null
    }

    /**
     * The router may veto the menu through shouldHandle, and with no router the menu goes ahead. A
     * fragment source whose arguments lack "KEY" is ignored, while fragments without arguments and
     * non-fragment sources pass. The view is cast to MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MenuActionEvent) {
        val host = router
        if (host == null || host.shouldHandle(event)) {
            val source = event.value
            val fragment = source as? BaseFragment<*>
            if (fragment != null) {
                val arguments = fragment.arguments
                if (arguments != null && !arguments.containsKey("KEY")) {
                    return
                }
            }
            val mainView = view
            if (mainView != null) {
                router?.showMenu(mainView as MainActivity, source, MenuCallback(mainView, 1))
            }
        }
    }

    /**
     * An open drawer is closed through the bus before the router opens the entry. Without a router
     * the entry is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entry: NavigationEntry) {
        if (state.drawerOpen) {
            EventBusHelper.post(DrawerStateEvent(false))
        }
        clearPendingNavigation()
        router?.openEntry(entry, state.preferences)
    }

    /**
     * Reloads the top page in one of two ways. If the router reattaches fragments, the fragment is
     * detached and attached again with commitNow, so its view is rebuilt at once. Otherwise the
     * reload flag is set and the top is replaced with an equal entry, which handleStateChange then
     * navigates because of that flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadPageEvent) {
        clearPendingNavigation()
        val backstack = state.preferences
        if (backstack != null) {
            val entry = backstack.top<Any?>() as NavigationEntry
            val host = router
            if (host != null && host.reattachesFragments()) {
                val navigatorStorage = state.transitionHelper
                if (navigatorStorage != null) {
                    val fragmentManager = navigatorStorage.fragmentManager
                    val fragment = fragmentManager.findFragmentByTag(entry.key)
                    // A fragment that is missing or already detached is left alone.
                    if (fragment != null && !fragment.isDetached) {
                        // Detach and re-attach the fragment to reload it
                        fragmentManager.beginTransaction().detach(fragment).commitNow()
                        fragmentManager.beginTransaction().attach(fragment).commitNow()
                    }
                }
            } else {
                entry.arguments.putBoolean("reloadNavigationKey", true)
                backstack.replaceTop(entry, StateChange.REPLACE)
            }
        }
    }

    /**
     * The privacy options form needs a MainActivity view; other views ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConsentFormEvent) {
        val activity = view as? MainActivity
        if (activity != null) {
            val listener = ConsentFormCallback(activity, 0)
            UserMessagingPlatform.showPrivacyOptionsForm(activity, listener)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PromptEvent) {
        val mainView = view
        if (mainView != null) {
            val callback = PromptCallback(event, 3)
            mainView.showPrompt(event.payload, callback)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StorageAccessRequestEvent) {
        view?.requestStorageAccess()
    }

    /**
     * Needs a router; without one the request is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowNowPlayingEvent) {
        router?.openEntry(NowPlayingPage(), state.preferences)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StartActivityForResultEvent) {
        view?.startActivityForResult(event.intent, event.requestCode)
    }

    /**
     * refreshMediaState replaces the ad presenter first, so loadAd runs on the fresh one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdConfigChangedEvent) {
        refreshMediaState()
        if (view != null) {
            val adPresenter = findHandler(PresenterComponent::class, AdPresenter::class)
            adPresenter?.loadAd()
        }
    }

    /**
     * The store's (or the licence check's) first answer decides the banner at once: the ad presenter
     * checks what was bought, so a restored purchase takes the banner away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdsUnlockedEvent) {
        // Asks the current ad presenter to load again; nothing happens if none is registered.
        findHandler(PresenterComponent::class, AdPresenter::class)?.loadAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdsRefreshEvent) {
        if (view is MainActivity) {
            AdsConfig
        }
    }

    /**
     * Only events whose text is null are forwarded to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowScreenEvent) {
        if (event.text == null) {
            view?.handleScreenEvent(event)
        }
    }

    /**
     * The product and plan ids go to PurchaseManager with the view cast to MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PurchaseEvent) {
        val mainView = view
        if (mainView != null) {
            PurchaseManager.launchPurchase(mainView as MainActivity, event.productId, event.planId)
        }
    }

    /**
     * Missing resources give an empty title and message. The dialog is posted with the id
     * "dialog_smallLibraryWarning", and its lambda calls the DialogCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SmallLibraryWarningEvent) {
        val callback = DialogCallback(2)
        val bus = EventBus.getDefault()
        val title = AppResources.resources?.getString(R.string.small_library_title) ?: ""
        val message = AppResources.resources?.getString(R.string.small_library_message) ?: ""
        bus.post(ConfirmDialogEvent(title, message, "dialog_smallLibraryWarning", { callback.invoke() }, true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshViewEvent) {
        clearPendingNavigation()
        view?.refresh()
    }

    /**
     * Only code 11 switches to page index 3, which shows the settings title; other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResultCodeEvent) {
        if (event.code == 11) {
            state.pageIndex = 3
            updateToolbar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        view?.showSnackbar(event)
    }

    /**
     * The popBackStack result is ignored, and neither the double-back check nor the service
     * unbinding of handleBackPressed runs here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NavigateBackEvent) {
        clearPendingNavigation()
        popBackStack()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DrawerStateEvent) {
        view?.setDrawerOpen(event.value as Boolean)
    }

    /**
     * Toggles by posting the opposite of state.drawerOpen, which the DrawerStateEvent handler
     * passes to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToggleDrawerEvent) {
        EventBusHelper.post(DrawerStateEvent(!state.drawerOpen))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionModeEvent) {
        view?.beginActionMode(event.value as ActionMode.Callback)
    }

    /**
     * The review prompt is considered only when updateToolbar reports page 0 and the review has
     * not been shown.
     */
    override fun onStart(owner: LifecycleOwner) {

        if (updateToolbar()) {

            with(state) {

                if (!showedReviewPref.getValue(null)) {

                    val today = Calendar.getInstance().time

                    // The first eligible start stores the current time. A later start more than 8
                    // hours (28,800,000 ms) after it requests the review flow. Example: stored at
                    // T, onStart at T+9h requests it, while T+3h does nothing.
                    val period1StartDay = reviewPeriodStartPref.getValue(null)
                    val lengthInMillis = DateUtils.HOUR_IN_MILLIS * 8
                    val period1EndDay = Date(period1StartDay + lengthInMillis)

                    if (period1StartDay == 0L) { // Set date
                        reviewPeriodStartPref.setValue(null, today.time)
                    } else if (today.after(period1EndDay)) { // Display dialog after 8 hours
                        val reviewManager = ReviewManagerFactory.create(this@MainPresenter.context)
                        reviewManager.requestReviewFlow()
                            .addOnCompleteListener(ReviewFlowCallback(this@MainPresenter, reviewManager))
                    }
                }
            }
        }

        if (DeviceInfo.isSplitModeSupported()) {

            logMessage(this, "Split mode enabled")
        }

        if (view is MainActivity) {
            AdsConfig
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        clearPendingNavigation()
    }

    /**
     * The service is started by intent before binding, and a refused start is only logged.
     */
    override fun bindObservers(owner: LifecycleOwner) {
        super.bindObservers(owner)

        val serviceIntent = Intent(context.applicationContext, MusicService::class.java)

        try {
            context.startService(serviceIntent)
        } catch (e: Throwable) {
            DebugLog.logError("safeRun", e.message, e)
        }

        val applicationContext = context.applicationContext

        // Bind the MusicServiceConnection, or rebind it if the service is gone
        var connection = ServiceConnections.connection
        if (connection == null) {
            connection = MusicServiceConnection(applicationContext.applicationContext)
            connection.bind()
            ServiceConnections.connection = connection
        } else if (connection.service == null) {
            DebugLog.logDebug("MusicServiceConnection", "MusicService is null.  Rebinding MusicServiceConnection")
            connection.unbind()
            connection.bind()
        }

        // Log the device resource modifier and install version
        val resourceModifier = AppResources.resources?.getString(R.string.resource_modifier) ?: ""
        logMessage(this, "Device resource modifier: ".plus(resourceModifier))
        logMessage(this, "GMMP install version code: ${AppPreferences.installVersionCode()}")
    }

    override val layoutResId: Int
        get() = layoutId

    override fun unbindObservers(owner: LifecycleOwner) {
        AdsConfig
    }

    /**
     * A view-model holder typed to MainPresenter, with nothing added to its base.
     */
    class MainPresenterFactory : PresenterViewModel<MainPresenter>()
}
