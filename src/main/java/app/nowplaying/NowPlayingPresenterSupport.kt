package app.nowplaying

import android.content.Context
import app.action.ThemeAction
import app.ads.view.AdBannerView
import app.ads.view.AdView2
import app.event.AlbumArtUpdatedEvent
import app.event.CurrentTrackEvent
import app.event.MetadataUpdateEvent
import app.events.eventFlow
import app.gesture.GestureActionState
import app.media.controls.MediaButtonDefinition
import app.media.controls.MediaButtonPreference
import app.media.controls.MediaButtonState
import app.menu2.SelectionSource
import app.player3.ContextProvider
import app.playinginfo.PlayingInfoArtStyle
import app.ui.base.BasePresenter
import app.ui.base.ScreenHost
import com.frybits.rx.preferences.rx3.Rx3Preference
import io.reactivex.rxjava3.core.Observable

// The names under which the now playing presenter reads its view model and the handlers it
// registers.

/** The media buttons' state (the definitions the view shows). */
val NowPlayingBase.buttonState: MediaButtonState
    get() = getConfig()

/** The floating action button's setting (a stored MediaButtonPreference). */
val NowPlayingBase.title: Rx3Preference<String>
    get() = titlePref

/** The metadata lines the screen shows. */
val NowPlayingBase.metadataLinesPref: Rx3Preference<String>
    get() = currentMetadataModel

/** The extra menu entries. */
val NowPlayingBase.menuActionState: NowPlayingMenuState
    get() = emptyStateModel

fun NowPlayingBase.parseButton(jsonButton: String): MediaButtonPreference =
    NowPlayingBase.parseButton(jsonButton)

/** Track changes. */
fun NowPlayingBase.currentTrackFlow(): Observable<CurrentTrackEvent> =
    eventFlow(CurrentTrackEvent::class.java)

/** Library metadata updates (after a scan or a tag edit). */
val NowPlayingBase.scanFlow: Observable<MetadataUpdateEvent>
    get() = eventFlow(MetadataUpdateEvent::class.java)

/** Album art updates. */
val NowPlayingBase.nowPlayingFlow: Observable<AlbumArtUpdatedEvent>
    get() = eventFlow(AlbumArtUpdatedEvent::class.java)

/** The gesture definitions. */
val CastNowPlayingScreen.gestureActionState: GestureActionState
    get() = castAction

/** The action id stored for a gesture. */
fun GestureActionState.getActionId(key: String): Int = getInt(key)

fun MediaButtonPreference.toButtonDefinition(context: Context, id: Int, provider: ContextProvider): MediaButtonDefinition =
    createButton(context, id, provider)

/** A definition's visibility (View.VISIBLE, INVISIBLE or GONE). */
val MediaButtonDefinition.kind: Int
    get() = visibility

val MediaButtonDefinition.label: String
    get() = description

/** The menu item id and title of an action. */
val SelectionSource.selectionIndex: Int
    get() = selectedIndex

/** The command a command action sends. */
val ThemeAction.mode: Int
    get() = styleId

fun AdView2.stopAds() = onStopAds()

/** Shows the banner again (after the ad status changed). */
fun AdBannerView.loadAd() = onShow()

fun <V : ScreenHost> BasePresenter<V>.getView(): V? = view

/** The art style of the fixed layout 1: every value at its default. */
val NowPlayingLayout.artStyle: PlayingInfoArtStyle
    get() = PlayingInfoArtStyle(0, 0, 0, 0, 0f, 0x3F)

/** A visible button definition without a long press action (size 0). */
fun MediaButtonDefinition(slot: Int, drawableResId: Int, description: String, action: app.action.MediaAction, tintedState: Int): MediaButtonDefinition =
    MediaButtonDefinition(slot, drawableResId, description, action, tintedState, 128)

/** Shows a repeat state on a button (the repeat icons of PlaybackView.setRange). */
fun PlaybackView.updateCount(buttonId: Int, state: Int) = setRange(buttonId, state)

/** Sets the presenter's view (the fragment, once its views exist). */
fun NowPlayingPresenter.attach(view: PlaybackView) = setView(view)

/** The presenter class the view model host creates. */
typealias NowPlayingPresenterImpl = NowPlayingPresenter

/** The provider's view model of the given class. */
fun <T : androidx.lifecycle.ViewModel> androidx.lifecycle.ViewModelProvider.get(modelClass: kotlin.reflect.KClass<T>): T =
    get(modelClass.java)
