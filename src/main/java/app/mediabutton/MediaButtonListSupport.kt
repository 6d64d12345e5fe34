package app.mediabutton

import android.view.View
import app.action.MediaAction
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonPreference
import app.nowplaying.NowPlayingBase
import com.frybits.rx.preferences.rx3.Rx3Preference
import prirelor.gmmp.R

// The names under which the media button screen (MediaButtonListFragment) reads its state.

/** The settings of the ten button slots, by slot. */
fun NowPlayingBase.getButtonPrefs(): List<Rx3Preference<String>> = buttonPrefs

/** The setting of the floating action button (the extra button of layout 1, "nowPlaying_fab"). */
fun NowPlayingBase.getFabButtonPref(): Rx3Preference<String> = titlePref

/** Slots at this index and above are the extra buttons. */
fun NowPlayingBase.getMaxButtons(): Int = maxButtons

/** The button views of the setup screen (PlayerFragment), by slot. */
private val setupButtonIds = intArrayOf(
    R.id.media_button_1, R.id.media_button_2, R.id.media_button_3, R.id.media_button_4, R.id.media_button_5,
    R.id.media_button_6, R.id.media_button_7, R.id.media_button_8, R.id.media_button_9, R.id.media_button_10
)

/** The view id of a slot's button on the setup screen. */
fun NowPlayingBase.getItemId(slot: Int): Int = setupButtonIds.getOrElse(slot) { View.NO_ID }

/** The slot of the setup screen's button with this view id; -1 for any other view (play/pause, the FAB). */
fun NowPlayingBase.getButtonId(viewId: Int): Int = setupButtonIds.indexOf(viewId)

/** A stored button setting read back ("" gives the default button). */
fun String.toMediaButtonPreference(): MediaButtonPreference = NowPlayingBase.parseButton(this)

/** The layout setting's value (NowPlayingLayout ids). */
val NowPlayingBase.layoutMode: Int
    get() = getLayoutMode()

/** A visible button definition without a long press action (the fixed play/pause entry). */
fun MediaButtonDefinition(slot: Int, drawableResId: Int, description: String, action: MediaAction, tintedState: Int): MediaButtonDefinition =
    MediaButtonDefinition(slot, drawableResId, description, action, tintedState, 128)
