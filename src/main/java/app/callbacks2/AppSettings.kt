/*
 * Holds the main screen's transient UI state together with preference objects, each bound to a
 * fixed key and default value. The companion's w array lists property references by position;
 * navigationModeValue resolves its value through navigationModePref.delegateFor(w[0]). The lazy
 * fields wrap suppliers through CommonUtils.newLazyState, so nothing is built until first access.
 * The presenter passed to the constructor is not kept.
 */
package app.callbacks2

import com.zhuinden.simplestack.Backstack
import app.nav.screens.FragmentTransitionHelper
import app.player3.OrientationChecker
import app.prefs.ChoicePreference
import settings.AppPreferences
import app.support.CommonUtils
import app.callbacks2.PlayerSettingsSupplier
import app.ui.base.BaseFragment
import app.util4.DequeFactory
import prirelor.gmmp.ui.main.MainPresenter
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty
import preferences.BooleanPreference
import preferences.LongPreference

class AppSettings(presenter: MainPresenter) {
    companion object {
        /** The app's settings (the default shared preferences). */
        @JvmStatic
        fun getPreferences(): android.content.SharedPreferences = AppPreferences.preferences()

        /**
         * Order matters: index 0 must stay navigationMode, because navigationModeValue reads w[0].
         * The showedTrial, showedReview and reviewPeriodStart references are mutable; the others
         * are read-only.
         */
        @JvmField
        val w: Array<KProperty<*>> =
                arrayOf(
                        PropertyReference1Impl(
                                AppSettings::class.java,
                                "navigationMode",
                                "getNavigationMode()Lcom/frybits/rx/preferences/rx3/Rx3Preference;", 0
                        ),
                        DequeFactory.propertyReference(
                                null,
                                AppSettings::class.java,
                                "smartPresetsInstalled",
                                "getSmartPresetsInstalled()Z"
                        ),
                        MutablePropertyReference1Impl(
                                AppSettings::class.java,
                                "showedTrial",
                                "getShowedTrial()Z", 0
                        ),
                        MutablePropertyReference1Impl(
                                AppSettings::class.java,
                                "showedReview",
                                "getShowedReview()Z", 0
                        ),
                        MutablePropertyReference1Impl(
                                AppSettings::class.java,
                                "reviewPeriodStart",
                                "getReviewPeriodStart()J", 0
                        ),
                        PropertyReference1Impl(
                                AppSettings::class.java,
                                "doubleBackExit",
                                "getDoubleBackExit()Z", 0
                        ),
                        PropertyReference1Impl(
                                AppSettings::class.java,
                                "smartResumeBluetooth",
                                "getSmartResumeBluetooth()Z", 0
                        ),
                        PropertyReference1Impl(
                                AppSettings::class.java,
                                "alwaysResumeBluetooth",
                                "getAlwaysResumeBluetooth()Z", 0
                        )
                )
    }

    /**
     * Holds the navigation Backstack and is null until assigned.
     */
    var preferences: Backstack? = null

    var transitionHelper: FragmentTransitionHelper? = null

    var currentFragment: BaseFragment<*>? = null

    var drawerOpen: Boolean = false

    var startupComplete: Boolean = false

    var pageIndex: Int = 0

    /**
     * Starts at 0L, meaning no timestamp has been recorded yet.
     */
    var lastTimestamp: Long = 0L

    var awaitingStoragePermission: Boolean = false

    var restored: Boolean = false

    /**
     * The supplier runs only when the lazy value is first read.
     */
    val lazyRoot: Lazy<*> =
        CommonUtils.newLazyState(SettingsSupplier(0))

    /**
     * Both string arguments depend on the same version check. On versionCode 553 or later both are
     * "BOTTOM"; on 552 or earlier both are "DRAWER".
     */
    val navigationModePref: ChoicePreference =
        ChoicePreference(
            OrientationChecker.INSTANCE,
            "uiSettings_navigationMode",
            if (AppPreferences.versionCode() >= 553) "BOTTOM" else "DRAWER",
            if (AppPreferences.versionCode() < 553) "DRAWER" else "BOTTOM",
        )

    val lazyHandler: Lazy<*> =
        CommonUtils.newLazyState(SettingsLoader(0))

    /**
     * Read once, at construction. Property initializers run top to bottom, so navigationModePref
     * must stay declared above this line. Later preference changes reach this field only if it is
     * reassigned.
     */
    var navigationModeValue: String =
        navigationModePref.delegateFor(w[0]).getValue() as String

    val lazyScope: Lazy<*> =
        CommonUtils.newLazyState(UiSettingsSupplier(0))

    val lazyClock: Lazy<*> =
        CommonUtils.newLazyState(PlayerSettingsSupplier(2))

    val smartPresetsInstalledPref: BooleanPreference =
            BooleanPreference("smartSettings_defaultsInstalled", false)

    val showedTrialPref: BooleanPreference =
            BooleanPreference("settings_showedTrial", false)

    val showedReviewPref: BooleanPreference =
            BooleanPreference("settings_showedReview", false)

    /**
     * The default of 0L is the value read when no start has been stored.
     */
    val reviewPeriodStartPref: LongPreference =
            LongPreference("settings_reviewPeriodStart", 0L)

    val doubleBackExitPref: BooleanPreference =
        BooleanPreference("uiSettings_doubleBackExit", false)

    /**
     * This is the only boolean preference here whose default is true.
     */
    val smartResumeBluetoothPref: BooleanPreference =
        BooleanPreference("routingSettings_smartResumeBluetooth", true)

    val alwaysResumeBluetoothPref: BooleanPreference =
        BooleanPreference("routingSettings_alwaysResumeBluetooth", false)

    /** Set once the device's audio effects service reported it is there. */
    @JvmField
    val neuralEffectsAvailable: BooleanPreference =
        BooleanPreference("uiSettings_neuralEffectsAvailable", false)

}
