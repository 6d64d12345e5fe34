/*
 * Keeps the now playing screen's layout and media button settings and turns them into display
 * models. Ten string preferences each hold one button as JSON, with a portrait and a landscape
 * default. parseButton turns a value into a MediaButtonPreference, and createButton or
 * buildButtonMap turn those into MediaButtonDefinitions. maxButtons uses the orientation to split
 * regular slots from extra ones. The layout settings feed createLayoutConfig, whose result is
 * wrapped once in layoutConfig at construction, while artFlow, layoutFlow and buttonStateFlow
 * report later changes to callers.
 */
package app.nowplaying

import app.support.lazySetting
import prirelor.gmmp.R
import android.content.Context
import android.view.View
import app.actions.ResourceUtils
import app.callbacks.DspDefaultsSupplier
import app.callbacks.NowPlayingDefaultsSupplier
import app.callbacks.PlayerDefaultsSupplier
import app.callbacks2.SettingsSupplier
import app.callbacks2.UiSettingsSupplier
import app.device.DeviceInfo
import app.folderbrowser.DefaultPrefsFirst
import app.folderbrowser.DefaultPrefsSecond
import app.folderbrowser.DefaultPrefsThird
import app.input.EmptyListener
import app.compat.withSplitSuffix
import app.media.controls.ButtonStateProvider
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonPreference
import app.media.controls.MediaButtonState
import app.nowplaying.NowPlayingMenuState as MenuActionState
import app.player3.ContextProvider
import app.playinginfo.PlayingInfoArtStyle
import app.playinginfo.PlayingInfoProvider
import app.playinginfo.PlayingInfoState
import app.ui.preferences.StringPreferenceDelegate as RxPreferenceRef
import app.serialization.toJson
import app.ui.base.BasePresenter
import app.ui.preferences.PreferenceSupplier
import com.frybits.rx.preferences.rx3.Rx3Preference
import com.google.gson.Gson
import optional.Preference2
import io.reactivex.rxjava3.core.Observable
import com.google.gson.reflect.TypeToken

/**
 * host is passed to each button preference delegate during construction and is asked for the
 * orientation by maxButtons.
 */
abstract class NowPlayingBase(protected open val host: BasePresenter<*>) : PlayingInfoProvider, ButtonStateProvider {
    var mediaButtonsSource: MediaButtonDefinition? = null
    private val layoutModePref: Rx3Preference<Int> by lazySetting(PlayerDefaultsSupplier(3))
    val columnCountPref: Rx3Preference<Int> by lazySetting(DspDefaultsSupplier(3))
    val rowCountPref: Rx3Preference<Int> by lazySetting(NowPlayingDefaultsSupplier(3))
    protected val showLabelsPref: Rx3Preference<Boolean> by lazySetting(DefaultPrefsFirst(3))
    protected val iconSizePref: Rx3Preference<Int> by lazySetting(DefaultPrefsSecond(2))
    protected val iconPaddingPref: Rx3Preference<Int> by lazySetting(DefaultPrefsThird(2))
    protected val iconScalePref: Rx3Preference<Float> by lazySetting(PreferenceSupplier(2))
    protected val spacingPref: Rx3Preference<Int> by lazySetting(SettingsSupplier(2))
    protected val buttonStyle = MediaButtonState(R.id.nowplaying_media_button_play_pause)
    /**
     * Built once during construction from createLayoutConfig, so the setting delegates declared
     * above must come first. Later setting changes do not rebuild it here; artFlow and layoutFlow
     * only report them.
     */
    val layoutConfig = PlayingInfoState(createLayoutConfig())
    /**
     * The key gets a suffix from withSplitSuffix. Each default is the JSON of the first portrait
     * or landscape default button, or an empty string when that list has no such entry, which
     * parseButton reads as MediaButtonPreference.DEFAULT. The nine refs below follow the same
     * pattern with the next index.
     */
    private val mediaButton1Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton1".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(0)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(0)?.toJson() ?: ""
    )
    private val mediaButton2Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton2".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(1)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(1)?.toJson() ?: ""
    )
    private val mediaButton3Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton3".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(2)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(2)?.toJson() ?: ""
    )
    private val mediaButton4Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton4".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(3)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(3)?.toJson() ?: ""
    )
    private val mediaButton5Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton5".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(4)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(4)?.toJson() ?: ""
    )
    private val mediaButton6Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton6".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(5)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(5)?.toJson() ?: ""
    )
    private val mediaButton7Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton7".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(6)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(6)?.toJson() ?: ""
    )
    private val mediaButton8Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton8".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(7)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(7)?.toJson() ?: ""
    )
    private val mediaButton9Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton9".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(8)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(8)?.toJson() ?: ""
    )
    private val mediaButton10Ref: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_mediaButton10".withSplitSuffix(),
        DeviceInfo.defaults.portrait.getOrNull(9)?.toJson() ?: "",
        DeviceInfo.defaults.landscape.getOrNull(9)?.toJson() ?: ""
    )
    val titlePref: Rx3Preference<String> by lazySetting(UiSettingsSupplier(2))
    @JvmField val emptyStateModel = MenuActionState(null)
    /**
     * Unlike the button lists, metadataModels is indexed directly, so it must hold at least two
     * entries or construction throws.
     */
    val currentMetadataModel: Rx3Preference<String> by RxPreferenceRef(
        host,
        "nowPlaying_metadataModel".withSplitSuffix(),
        DeviceInfo.defaults.metadataModels[0].toString(),
        DeviceInfo.defaults.metadataModels[1].toString()
    )

    /**
     * Landscape shows six regular slots and portrait four; the rest of the ten count as extra.
     */
    val maxButtons: Int get() = if (host.isLandscape()) 6 else 4

    /**
     * Returns the same layoutConfig built at construction.
     */
    override fun getInfo(): PlayingInfoState =
        layoutConfig

    // True when at least one button beyond the visible slots is not GONE.
    val hasVisibleExtraButtons: Boolean
        get() = !buttonPrefs.subList(maxButtons, buttonPrefs.size).all { parseButton(it.value).visibility == View.GONE }

    /**
     * Open, so a subclass can change the mode. Note that createLayoutConfig calls it during
     * construction, before a subclass's own fields are set.
     */
    open fun getLayoutMode(): Int = layoutModePref.value

    /**
     * The map is keyed by getButtonId of each button's slot. Every slot from 9 upward maps to
     * the tenth button, and when keys collide associateBy keeps the later button.
     */
    fun buildButtonMap(context: Context, contextProvider: ContextProvider): Map<Int, MediaButtonDefinition> {
        // Every stored value is parsed and built whatever its visibility, unlike createButton,
        // which substitutes placeholders for invisible and gone buttons.
        return buttonPrefs.mapIndexed { index, pref -> parseButton(pref.value).createButton(context, index, contextProvider) }
            .associateBy { getButtonId(it.slot) }
    }

    /**
     * Mode 1 takes the fixed art style of NowPlayingLayout.LAYOUT_1 and ignores the seven
     * settings. Any other mode builds a style from the current row, column, scale, size, padding,
     * spacing and label settings.
     */
    fun createLayoutConfig(): PlayingInfoArtStyle = if (getLayoutMode() == 1) NowPlayingLayout.LAYOUT_1.artStyle else PlayingInfoArtStyle(rowCountPref.value, columnCountPref.value, iconScalePref.value, iconSizePref.value, iconPaddingPref.value, spacingPref.value, showLabelsPref.value)

    /**
     * A new list on every read, in slot order, so index i is the setting of button i+1.
     */
    val buttonPrefs: List<Rx3Preference<String>>
        get() = listOf(mediaButton1Ref, mediaButton2Ref, mediaButton3Ref, mediaButton4Ref, mediaButton5Ref, mediaButton6Ref, mediaButton7Ref, mediaButton8Ref, mediaButton9Ref, mediaButton10Ref)

    fun createButton(context: Context, text: Rx3Preference<String>, index: Int, contextProvider: ContextProvider): MediaButtonDefinition {
        val rawValue = text.value
        // Orientation is 3 for an extra slot and 0 for a regular one: index 5 gives 3 in portrait
        // (maxButtons 4) and 0 in landscape (maxButtons 6).
        val orientation = if (index >= maxButtons) 3 else 0
        val pref = parseButton(rawValue)
        // VISIBLE builds the stored button. INVISIBLE gives an empty-button placeholder, and any
        // other visibility, GONE included, gives an add placeholder; both placeholders use
        // EmptyListener and the orientation worked out above.
        return when (pref.visibility) {
            View.VISIBLE -> {
                pref.createButton(context, index, contextProvider)
            }

            View.INVISIBLE -> {
                MediaButtonDefinition(index, R.drawable.ic_tag_editor, ResourceUtils.getString(R.string.empty_button), orientation, EmptyListener(), null, 1, 0)
            }

            else -> {
                MediaButtonDefinition(index, R.drawable.ic_add, ResourceUtils.getString(R.string.add), orientation, EmptyListener(), null, 1, 0)
            }
        }
    }

    /**
     * Returns the one MediaButtonState made for the play/pause button id.
     */
    override fun getConfig(): MediaButtonState =
        buttonStyle

    /** The layout setting, for the menu controller. */
    @JvmField
    val layoutPreference: Lazy<Rx3Preference<Int>> = lazy { layoutModePref }

    /** Whether the buttons beyond the visible slots are shown (the menu's "show extra" item). */
    @JvmField
    val extraPref: Lazy<Preference2<Boolean>> = lazy { Preference2("nowPlaying_showExtraButtons", true) }

    /** The art style settings (brightness, blur radius, blur downsampling, gradient), for the art style dialog. */
    @JvmField
    val iconScale: Lazy<Rx3Preference<Float>> = lazy { iconScalePref }

    /**
     * Like iconScale, this and the two below wrap the same preference objects createLayoutConfig
     * reads, so a write through them is also seen by artFlow.
     */
    @JvmField
    val iconSize: Lazy<Rx3Preference<Int>> = lazy { iconSizePref }

    @JvmField
    val iconPadding: Lazy<Rx3Preference<Int>> = lazy { iconPaddingPref }

    @JvmField
    val spacing: Lazy<Rx3Preference<Int>> = lazy { spacingPref }

    /** The background style setting (the menu's column items choose it). */
    @Suppress("UNCHECKED_CAST")
    fun getColumnCount(): Preference2<Int> = columnCountPref as Preference2<Int>

    /** The art style setting (the menu's row items choose it). */
    @Suppress("UNCHECKED_CAST")
    fun getRowCount(): Preference2<Int> = rowCountPref as Preference2<Int>

    /** Any change of the art style settings (createLayoutConfig reads them). */
    fun artFlow(): Observable<Any> = Observable.merge(
        listOf(rowCountPref, columnCountPref, iconScalePref, iconSizePref, iconPaddingPref, spacingPref, showLabelsPref)
            .map { it.asObservable().skip(1).map { value -> value as Any } }
    )

    /** Changes of the layout setting. */
    val layoutFlow: Observable<Int>
        get() = layoutModePref.asObservable().skip(1)

    /** Changes of the "show extra buttons" setting. */
    val buttonStateFlow: Observable<Boolean>
        get() = extraPref.value.asObservable().skip(1)

    /** True when the extra buttons are switched off or none of them is visible. */
    fun areExtraButtonsHidden(): Boolean = !extraPref.value.value || !hasVisibleExtraButtons

    /**
     * Stateless helpers; parseButton makes a new Gson on each call.
     */
    companion object {
        fun parseButton(jsonButton: String): MediaButtonPreference {
            return if (jsonButton.isNotEmpty()) {
                // Malformed JSON makes Gson throw, and nothing here catches it, so the exception
                // from a corrupt stored button reaches the caller.
                Gson().fromJson(jsonButton, TypeToken.get(MediaButtonPreference::class.java))
            } else {
                // An empty value, as the button defaults give when a default list is too short,
                // stands for the default button.
                MediaButtonPreference.DEFAULT
            }
        }

        /**
         * This is the inverse of getButtonId for 0..8, so the two tables must change together. Any
         * unknown id gives 9, which getButtonId turns into the tenth button.
         */
        fun indexOfButtonId(index: Int) = when (index) {
            // Example: getButtonId(2) gives nowplaying_media_button_3, and this maps it back to 2;
            // nowplaying_media_button_10 falls through to 9.
            R.id.nowplaying_media_button_1 -> 0
            R.id.nowplaying_media_button_2 -> 1
            R.id.nowplaying_media_button_3 -> 2
            R.id.nowplaying_media_button_4 -> 3
            R.id.nowplaying_media_button_5 -> 4
            R.id.nowplaying_media_button_6 -> 5
            R.id.nowplaying_media_button_7 -> 6
            R.id.nowplaying_media_button_8 -> 7
            R.id.nowplaying_media_button_9 -> 8
            else -> 9
        }

        /**
         * Any index outside 0..8, negative ones included, maps to the tenth button.
         */
        fun getButtonId(index: Int) = when (index) {
            0 -> R.id.nowplaying_media_button_1
            1 -> R.id.nowplaying_media_button_2
            2 -> R.id.nowplaying_media_button_3
            3 -> R.id.nowplaying_media_button_4
            4 -> R.id.nowplaying_media_button_5
            5 -> R.id.nowplaying_media_button_6
            6 -> R.id.nowplaying_media_button_7
            7 -> R.id.nowplaying_media_button_8
            8 -> R.id.nowplaying_media_button_9
            else -> R.id.nowplaying_media_button_10
        }
    }
}
