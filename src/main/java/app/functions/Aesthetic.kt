package app.functions

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import app.coroutine.MediaUtils
import app.palette.model.ThemeColorScheme
import app.rx.subjects.LatestValueSubject
import attributes.ThemeAttributes
import core.AppContext
import io.reactivex.rxjava3.core.Observable
import optional.PreferenceStore
import prirelor.gmmp.R

/**
 * The app's theme colour source. Colours are kept under keys in one preferences file:
 * "key colours" by name ("mainColorAccent", "playingColorPrimary", "widgetColorPrimaryDark", ...)
 * and theme attribute overrides under ThemeAttributes.getAttributeName ("ate_attribute.<name>");
 * "activity_theme_default" holds the theme (one of the GMTE theme styles), "is_dark" whether it
 * is dark. An attribute without an override comes from the theme's table (ThemeColorScheme) or,
 * for primary, primary dark and accent, from the default colours. Views and presenters read a
 * colour once or subscribe to its stream, which gives the current colour and then every change.
 * One instance serves the process; init binds it to a context (an activity, when there is one).
 */
class Aesthetic private constructor(context: Context) {

    /** The context the colours resolve against; an Activity while one is bound. */
    var context: Context = context
        private set

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val store = PreferenceStore(prefs)

    private var editor: SharedPreferences.Editor? = null

    /** Key colours set for this process only; they win over the stored ones. */
    @JvmField
    val values: MutableMap<String, Int> = HashMap()

    /** True while bound to an activity: its window background follows the theme then. */
    @JvmField
    val subject = LatestValueSubject<Boolean>()

    /** The stored colours and settings. */
    val preferences: SharedPreferences
        get() = prefs

    fun prefs(): SharedPreferences = prefs

    /** The same file as typed preferences. */
    fun preferences(): PreferenceStore = store

    fun prefStore(): PreferenceStore = store

    val preferenceStore: PreferenceStore
        get() = store

    fun context(): Context = context

    /**
     * One editor for all changes: what is put through it is written on its next apply or commit,
     * whichever caller makes that.
     */
    fun getEditor(): SharedPreferences.Editor = editor ?: prefs.edit().also { editor = it }

    fun edit(): SharedPreferences.Editor = getEditor()

    /** The theme style in use (one of the keys of STYLE_MAP). */
    fun getThemeId(): Int = prefs.getInt(KEY_THEME, STYLE_MAP[R.style.GMTE_Theme_Dark] ?: 0)

    /** Whether the theme is dark; it is until set otherwise. */
    fun isDark(): Boolean = prefs.getBoolean(KEY_DARK, true)

    // Key colours

    /** The colour stored under [key], or null when none is. */
    fun keyColor(key: String): Int? =
        values[key] ?: if (prefs.contains(key)) prefs.getInt(key, 0) else null

    /** The colour stored under [key], or 0 when none is. */
    fun getColorId(key: String): Int = keyColor(key) ?: 0

    fun putColor(key: String, color: Int) {
        getEditor().putInt(key, color).apply()
    }

    /** The colour under [key], then each change. Nothing is emitted while none is stored. */
    fun keyColorFlow(key: String): Observable<Int> =
        changes(key).flatMap { present(keyColor(key)) }.distinctUntilChanged()

    // Theme attribute colours

    /**
     * The colour of a theme attribute: a stored override, else the default colour (primary,
     * primary dark, accent), else the theme's table, else the context's theme.
     */
    fun attrColor(code: Int): Int {
        val attr = CODE_ATTRS[code] ?: code
        val key = ThemeAttributes.getAttributeName(this, attr)
        if (key.isNotEmpty() && prefs.contains(key)) {
            return prefs.getInt(key, 0)
        }
        return when (attr) {
            R.attr.colorPrimary -> ContextCompat.getColor(context, R.color.default_color_primary)
            R.attr.colorPrimaryDark -> ContextCompat.getColor(context, R.color.default_color_primary_dark)
            R.attr.colorAccent -> ContextCompat.getColor(context, R.color.default_color_accent)
            in TABLE_ATTRS -> ThemeColorScheme.ThemeResolver.resolveColor(context, getThemeId(), attr)
            else -> {
                val array = context.obtainStyledAttributes(intArrayOf(attr))
                try {
                    array.getColor(0, 0)
                } finally {
                    array.recycle()
                }
            }
        }
    }

    fun currentColor(attr: Int): Int = attrColor(attr)

    fun primaryColor(attr: Int): Int = attrColor(attr)

    fun getColorMode(attr: Int): Int = attrColor(attr)

    fun primaryTextColor(): Int = attrColor(android.R.attr.textColorPrimary)

    /** The window background of the theme. */
    val backgroundColor: Int
        get() = attrColor(android.R.attr.windowBackground)

    /** The colour of a theme attribute, then each change (of its override or of the theme). */
    fun attrColorFlow(attr: Int): Observable<Int> =
        changes(ThemeAttributes.getAttributeName(this, attr), KEY_THEME, KEY_DARK)
            .map { attrColor(attr) }
            .distinctUntilChanged()

    fun observeColor(attr: Int): Observable<Int> = attrColorFlow(attr)

    fun colorFlow(attr: Int): Observable<Int> = attrColorFlow(attr)

    fun getColorFlow(attr: Int): Observable<Int> = attrColorFlow(attr)

    // Colour references as the views' attributes give them ("!key", "?attr/name", "")

    /** The colour a reference names (MediaUtils.resolveColorRef), or null. */
    fun colorOf(value: String): Int? = MediaUtils.resolveColorRef(this, value)

    fun resolveColorRef(value: String): Int? = colorOf(value)

    /**
     * The colour a reference names, then each change; [fallback] for an empty reference (null
     * when there is none) and an empty stream for a reference that names no colour.
     */
    fun colorFlow(value: String, fallback: Observable<Int>?): Observable<Int>? {
        if (value.isEmpty()) {
            return fallback
        }
        return changes(null).flatMap { present(colorOf(value)) }.distinctUntilChanged()
    }

    fun resolveColorFlow(value: String, fallback: Observable<Int>?): Observable<Int>? = colorFlow(value, fallback)

    private fun present(color: Int?): Observable<Int> =
        if (color == null) Observable.empty() else Observable.just(color)

    /**
     * A tick now and on every change of one of [keys] (of any key when [keys] is null or only
     * holds null).
     */
    private fun changes(vararg keys: String?): Observable<Unit> {
        val watched = keys.filterNotNull().toSet()
        return Observable.create { emitter ->
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
                if (watched.isEmpty() || changed == null || changed in watched) {
                    emitter.onNext(Unit)
                }
            }
            prefs.registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            emitter.onNext(Unit)
        }
    }

    /**
     * Maps the stored colour of a theme attribute (key "ate_attribute.<name>") to the colour to
     * show: a stored 0 means none was chosen, so the theme's own value of that attribute is used.
     */
    class AttributeMapper(private val aesthetic: Aesthetic, private val key: String) :
        io.reactivex.rxjava3.functions.Function<Int, Int> {
        override fun apply(stored: Int): Int {
            if (stored != 0) return stored
            val context = aesthetic.context()
            val name = key.removePrefix("ate_attribute.")
            var attr = context.resources.getIdentifier(name, "attr", context.packageName)
            if (attr == 0) attr = context.resources.getIdentifier(name, "attr", "android")
            if (attr == 0) return 0
            val array = context.obtainStyledAttributes(intArrayOf(attr))
            try {
                return array.getColor(0, 0)
            } finally {
                array.recycle()
            }
        }
    }

    companion object AestheticCompanion {
        private const val PREFS_NAME = "theme_colors"
        private const val KEY_THEME = "activity_theme_default"
        private const val KEY_DARK = "is_dark"

        /**
         * Primary, primary dark and accent under the attribute numbers the code passes for them (attributes
         * can't be pinned to those numbers: aapt makes attributes its first resource type).
         */
        private val CODE_ATTRS = mapOf(
            2130968925 to R.attr.colorPrimary, 2130968927 to R.attr.colorPrimaryDark, 2130968893 to R.attr.colorAccent
        )

        /** The attributes every theme table of ThemeColorScheme holds. */
        private val TABLE_ATTRS = setOf(
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary,
            android.R.attr.windowBackground, android.R.attr.textColorPrimaryInverse,
            android.R.attr.textColorSecondaryInverse, R.attr.iconTintPrimary,
            R.attr.iconTintSecondary, R.attr.iconTintPrimaryInverse, R.attr.iconTintSecondaryInverse
        )

        /** The themes by style: the value is what "activity_theme_default" stores for it. */
        @JvmField
        val STYLE_MAP: Map<Int, Int> = listOf(
            R.style.GMTE_Theme_Black, R.style.GMTE_Theme_Dark, R.style.GMTE_Theme_Light,
            R.style.GMTE_Theme_Material_Black2, R.style.GMTE_Theme_Material_Dark2,
            R.style.GMTE_Theme_Material_Light2
        ).associateWith { it }

        /** The instance, once init has run. */
        @JvmField
        var DEFAULT: Aesthetic? = null

        /** Makes the instance, or binds it to [context] (an activity binds its window). */
        @JvmStatic
        fun init(context: Context): Aesthetic {
            val aesthetic = DEFAULT ?: Aesthetic(context).also { DEFAULT = it }
            aesthetic.context = context
            aesthetic.subject.onNext(context is Activity)
            return aesthetic
        }

        /** The instance; made with the application context if init has not run yet. */
        @JvmStatic
        fun get(): Aesthetic = DEFAULT
            ?: AppContext.context?.let { init(it) }
            ?: throw IllegalStateException("Aesthetic is not initialised")

        @JvmStatic
        fun current(): Aesthetic = get()

        @JvmStatic
        fun getInstance(): Aesthetic = get()

        /** Stores [color] under [key], or the colour resource [res] when [color] is null. */
        @JvmStatic
        fun putColor(aesthetic: Aesthetic, key: String, color: Int?, res: Int?, flags: Int) {
            val value = color ?: res?.let { ContextCompat.getColor(aesthetic.context, it) } ?: return
            aesthetic.putColor(key, value)
        }

        @JvmStatic
        fun putColorRef(aesthetic: Aesthetic, key: String, color: Int?, res: Int?, flags: Int) {
            putColor(aesthetic, key, color, res, flags)
        }

        /** Sets the primary colour override; null sets the default primary colour. */
        @JvmStatic
        fun setDefaultPrimary(aesthetic: Aesthetic, color: Int?, flags: Int) {
            aesthetic.setAttrColor(R.attr.colorPrimary, color ?: ContextCompat.getColor(aesthetic.context, R.color.default_color_primary))
        }

        @JvmStatic
        fun setDefaultPrimaryDark(aesthetic: Aesthetic, color: Int?, flags: Int) {
            aesthetic.setAttrColor(R.attr.colorPrimaryDark, color ?: ContextCompat.getColor(aesthetic.context, R.color.default_color_primary_dark))
        }

        @JvmStatic
        fun setDefaultAccent(aesthetic: Aesthetic, color: Int?, flags: Int) {
            aesthetic.setAttrColor(R.attr.colorAccent, color ?: ContextCompat.getColor(aesthetic.context, R.color.default_color_accent))
        }

        /** The theme_colorPrimary setting: an override of the primary colour, or none for null. */
        @JvmStatic
        fun setPrimaryColor(color: Int?) {
            get().setAttrColor(R.attr.colorPrimary, color)
        }

        @JvmStatic
        fun setPrimaryDarkColor(color: Int?) {
            get().setAttrColor(R.attr.colorPrimaryDark, color)
        }

        @JvmStatic
        fun setAccentColor(color: Int?) {
            get().setAttrColor(R.attr.colorAccent, color)
        }
    }

    private fun setAttrColor(attr: Int, color: Int?) {
        val key = ThemeAttributes.getAttributeName(this, attr)
        if (key.isEmpty()) return
        val e = getEditor()
        if (color == null) e.remove(key) else e.putInt(key, color)
        e.apply()
    }
}
