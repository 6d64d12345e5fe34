package app.device

import android.content.Context
import android.content.res.Configuration
import app.media.controls.MediaButtonPreference
import core.AppContext

/**
 * What kind of device the program runs on and the settings defaults that follow from it. A
 * tablet is a device whose smaller screen side is at least 600dp; tablets get the split (two
 * pane) layouts. The form factor is read by [init] (the application calls it at start, after
 * AppContext.init, and again after a configuration change); the orientation is read when asked.
 */
object DeviceInfo {
    /** Whether the device is a tablet (smaller screen side at least 600dp). */
    @JvmField
    var isTablet: Boolean = false

    /** Whether backgrounds use a left-to-right gradient (the screen was wider than tall). */
    @JvmField
    var horizontalGradient: Boolean = false

    private var automotive: Boolean = false

    /** Reads the form factor from the context's resources. */
    @JvmStatic
    fun init(context: Context) {
        val configuration = context.resources.configuration
        isTablet = configuration.smallestScreenWidthDp >= 600
        horizontalGradient = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        automotive = context.packageManager.hasSystemFeature("android.hardware.type.automotive") ||
            (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR
    }

    @JvmStatic
    fun isTablet(): Boolean = isTablet

    @JvmStatic
    fun isTabletMode(): Boolean = isTablet

    /** Whether the main screen can show two panes side by side (on tablets). */
    @JvmStatic
    fun isSplitModeSupported(): Boolean = isTablet

    @JvmStatic
    fun isSplitLayout(): Boolean = isTablet

    /** Whether screens use their tablet variant. */
    @JvmStatic
    fun useAdaptiveLayout(): Boolean = isTablet

    @JvmStatic
    fun useAlternateLayout(): Boolean = isTablet

    @JvmStatic
    fun isAlternateMode(): Boolean = isTablet

    /** Whether the program runs on a car's screen. */
    @JvmStatic
    fun isAutomotive(): Boolean = automotive

    /** Whether the activity behind the context is finishing or destroyed (images must not load). */
    @JvmStatic
    fun isDestroyed(context: Context?): Boolean {
        var current = context
        while (current is android.content.ContextWrapper) {
            if (current is android.app.Activity) return current.isDestroyed || current.isFinishing
            current = current.baseContext
        }
        return false
    }

    private val configuration: Configuration?
        get() = AppContext.resources?.configuration

    /** Whether the screen is now in landscape. */
    @JvmStatic
    val isActive: Boolean
        get() = configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Whether the screen is now at least 600dp wide. */
    @JvmStatic
    val isWideScreen: Boolean
        get() = (configuration?.screenWidthDp ?: 0) >= 600

    /** The defaults of this kind of device. */
    @JvmStatic
    val defaults: Defaults
        get() = DEFAULTS

    /** The defaults, for callers that go through [instance]. */
    @JvmField
    val instance: DefaultsHolder = DefaultsHolder()

    class DefaultsHolder {
        fun get(): Defaults = defaults

        fun current(): Defaults = defaults

        fun getDefaults(): Defaults = defaults
    }

    /**
     * Settings defaults. The now playing buttons (by position, for portrait and landscape) and the
     * metadata models (portrait, landscape) are those of the device's built-in display profile
     * (app.util5.create*FormatConfig).
     */
    class Defaults(
        @JvmField val portrait: List<MediaButtonPreference>,
        @JvmField val landscape: List<MediaButtonPreference>,
        @JvmField val metadataModels: List<String>,
        /** The now playing background style (0 is the plain one). */
        @JvmField val backgroundStyle: Int,
        /** Whether artist details show the artwork. */
        @JvmField val artworkDefault: Boolean,
        /** The artist list's view mode (0, a list). */
        @JvmField val defaultViewMode: Int,
        /** The album list's view mode (2, a grid). */
        @JvmField val defaultGridSize: Int
    )

    private val DEFAULTS by lazy { (if (isTablet) app.util5.createAlbumFormatConfig() else app.util5.createSongFormatConfig()).let { Defaults(it.npMediaButtonsPort, it.npMediaButtonsLand, it.npMetadataModels.map { m -> m.toFormat() }, 0, true, 0, 2) } }
}
