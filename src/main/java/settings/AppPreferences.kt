package settings

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import core.AppContext
import optional.Preference2
import optional.PreferenceStore

/**
 * The application's settings: its default SharedPreferences (so values persist) and the
 * [PreferenceStore] that makes [Preference2] settings over them. It needs [AppContext.init] to
 * have run. On first use it records the version code the program was installed with.
 *
 * The accessors named like a SharedPreferences (sharedPreferences(), getPrefs(), prefs, ...) give
 * the SharedPreferences; those named like a store (getStore(), store(), getInstance(),
 * instance()) give the PreferenceStore. The object itself is also a SharedPreferences.
 */
object AppPreferences : SharedPreferences {
    /** The key of the version code the program was first installed with. */
    const val INSTALL_VERSION_KEY = "gmmp_installVersionCode"

    @Volatile
    private var shared: SharedPreferences? = null

    @Volatile
    private var sharedContext: Any? = null

    private val settingStore = PreferenceStore { sharedPreferences() }

    @JvmField
    val instance: AppPreferences = this

    @JvmField
    val prefs: SharedPreferences = this

    @JvmField
    val preferences: SharedPreferences = this

    /** The application's default SharedPreferences. */
    @JvmStatic
    fun sharedPreferences(): SharedPreferences {
        val context = AppContext.context
            ?: throw IllegalStateException("AppContext.init has not been called")
        shared?.let { if (sharedContext === context) return it }
        synchronized(this) {
            shared?.let { if (sharedContext === context) return it }
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (!preferences.contains(INSTALL_VERSION_KEY)) {
                preferences.edit().putInt(INSTALL_VERSION_KEY, currentVersionCode()).apply()
            }
            shared = preferences
            sharedContext = context
            return preferences
        }
    }

    private fun currentVersionCode(): Int {
        val context = AppContext.context ?: return -1
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        } catch (e: Exception) {
            -1
        }
    }

    @JvmStatic fun getPrefs(): SharedPreferences = sharedPreferences()

    @JvmStatic fun prefs(): SharedPreferences = sharedPreferences()

    @JvmStatic fun getPreferences(): SharedPreferences = sharedPreferences()

    @JvmStatic fun preferences(): SharedPreferences = sharedPreferences()

    @JvmStatic fun getSharedPreferences(): SharedPreferences = sharedPreferences()

    @JvmStatic fun getDefaultPreferences(): SharedPreferences = sharedPreferences()

    @JvmStatic fun shared(): SharedPreferences = sharedPreferences()

    /** This object, a SharedPreferences with a few named settings of its own. */
    @JvmStatic fun get(): AppPreferences = this

    /** The store of [Preference2] settings over the default SharedPreferences. */
    @JvmStatic fun getStore(): PreferenceStore = settingStore

    @JvmStatic fun store(): PreferenceStore = settingStore

    @JvmStatic fun preferenceStore(): PreferenceStore = settingStore

    @JvmStatic fun getInstance(): PreferenceStore = settingStore

    @JvmStatic fun instance(): PreferenceStore = settingStore

    /** The version code the program was installed with (-1 if unknown). */
    @JvmStatic fun installVersionCode(): Int = sharedPreferences().getInt(INSTALL_VERSION_KEY, -1)

    @JvmStatic fun getInstallVersion(): Int = installVersionCode()

    @JvmStatic fun versionCode(): Int = installVersionCode()

    /** A boolean setting under the key. */
    fun provide(key: String, default: Boolean): Preference2<Boolean> = settingStore.getBoolean(key, default)

    /** How the artist details tabs are shown: 1 text tabs, 2 icon tabs. */
    fun artistTabMode(): Preference2<Int> = settingStore.getInt(1, "artistDetails_tabMode")

    override fun getAll(): MutableMap<String, *> = sharedPreferences().all

    override fun getString(key: String?, defValue: String?): String? = sharedPreferences().getString(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        sharedPreferences().getStringSet(key, defValues)

    override fun getInt(key: String?, defValue: Int): Int = sharedPreferences().getInt(key, defValue)

    override fun getLong(key: String?, defValue: Long): Long = sharedPreferences().getLong(key, defValue)

    override fun getFloat(key: String?, defValue: Float): Float = sharedPreferences().getFloat(key, defValue)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = sharedPreferences().getBoolean(key, defValue)

    override fun contains(key: String?): Boolean = sharedPreferences().contains(key)

    override fun edit(): SharedPreferences.Editor = sharedPreferences().edit()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        sharedPreferences().registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        sharedPreferences().unregisterOnSharedPreferenceChangeListener(listener)
}
