package settings

import app.device.DeviceInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import prirelor.gmmp.BuildConfig
import prirelor.gmmp.util.Logger

/**
 * The layout and threading facts the middle-generation presenters (prirelor.gmmp.ui.*) read:
 * the device class (tablet, split layout, large screen), the debug flag, and the schedulers that
 * loads run on (scheduler, backgroundScheduler) and deliver on (uiScheduler, observeScheduler).
 */
object UiSettings {
    @JvmStatic
    val debugEnabled: Boolean
        get() = BuildConfig.DEBUG

    /** Whether the device is a tablet (smaller screen side at least 600dp). */
    @JvmField
    var isTablet: Boolean = false

    /** Whether the split (two pane) layout is in use: tablets use it. */
    @JvmField
    var isSplit: Boolean = false

    @JvmStatic
    fun isTablet(): Boolean = DeviceInfo.isTablet.also { isTablet = it; isSplit = it }

    @JvmStatic
    fun isSplitView(): Boolean = DeviceInfo.isSplitLayout().also { isSplit = it }

    /** A large screen shows more at once (the tablets). */
    @JvmStatic
    fun isLargeScreen(): Boolean = isTablet()

    /** Where the loads of the lists run. */
    @JvmStatic
    val scheduler: Scheduler
        get() = Schedulers.io()

    @JvmStatic
    val backgroundScheduler: Scheduler
        get() = Schedulers.io()

    /** Where the results reach the views. */
    @JvmStatic
    val uiScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    @JvmStatic
    val observeScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    /** Logs an error of a stream (its last resort). */
    @JvmStatic
    val logError: Consumer<Throwable> = Consumer { Logger.error("UiSettings", "Stream failed", it) }

    init {
        isTablet = DeviceInfo.isTablet
        isSplit = DeviceInfo.isTablet
    }
}
