package app.callbacks

import app.equalizer.presets.PresetFileIo
import app.fentebex.FenteBexManager
import app.folderbrowser.FolderFragment
import app.menu2.MenuHost
import app.nowplaying.NowPlayingPresenter
import app.playinginfo.PlayingInfoPresenter
import app.playlist.PlaylistDetailsPresenter
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import app.ui.updates.EqualizerBandChange
import app.viewmodel.BaseAdViewModel
import app.widgets.ListItem
import listbehaviors.ListBehavior
import prirelor.gmmp.ui.shared.view.TimeSelectView
import prirelor.gmmp.ui.widget.WidgetConfigPresenter
import java.io.File
import java.util.WeakHashMap
import kotlin.reflect.KClass

/*
 * The members the kind-switch callbacks of this package (SettingsCallback, PlayerCallback,
 * EqualizerCallback) read on their targets, under the names the callbacks use, over what the
 * targets offer today.
 */

/** The equalizer screen's state. */
val EqualizerFragment2.state: EqualizerState get() = eqState

/** The active preset's name (dspSettings_activePreset). */
fun EqualizerState.currentPreset() = preset


/** Reads a preset file. */
fun PresetFileIo.load(file: File) = read(file)

/** A preset's band gains, band 0 first. */
val PresetFileIo.gains: List<Double> get() = bands

/** The band an equalizer change is for (-1: the preamp). */
val EqualizerBandChange.band: Int get() = bandNo

/** Reloads the folder list shown. */
fun FolderFragment.refresh() = refreshCurrentList()

/** Reloads the playlist's entries. */
fun PlaylistDetailsPresenter.refreshList() = reloadData()

/** The context a dialog of the fragment is built on. */
fun BaseFragment<*>.requireDialogContext() = requireContext()

/** A seek time in seconds chosen in the time picker. */
val TimeSelectView.currentTime: Int get() = getCurrentTime()

private val flags = WeakHashMap<Any, ViewStateFlags>()

/** The view state the callbacks keep for a target that has no field of its own for it. */
class ViewStateFlags {
    var viewMode = -1
    var tabIndex = 0
    var lastTabIndex = -1
    /** Set when the library changed: the target rebuilds what it drew from it on next use. */
    var dirty = false
}

/** The view mode and tab the playing-info block shows. */
val PlayingInfoPresenter.state: ViewStateFlags get() = synchronized(flags) { flags.getOrPut(this) { ViewStateFlags() } }

/** Shows the playing info again for the stored tab and view mode. */
fun PlayingInfoPresenter.reload(force: Boolean) {
    state.lastTabIndex = state.tabIndex
    emitMetadata(force)
}

/** Whether the auto-DJ pool must be rebuilt (the library changed). */
val FenteBexManager.state: ViewStateFlags get() = synchronized(flags) { flags.getOrPut(this) { ViewStateFlags() } }

/** The now playing screen's metadata lines. */
class NowPlayingLines(private val presenter: NowPlayingPresenter) {
    var model: ListItem?
        get() = presenter.viewModel.layoutConfig.playingInfoMetadataLines
        set(value) {
            presenter.viewModel.layoutConfig.playingInfoMetadataLines = value
        }
}

class NowPlayingCurrentState(presenter: NowPlayingPresenter) {
    val metadataLine = NowPlayingLines(presenter)
}

fun NowPlayingPresenter.currentState() = NowPlayingCurrentState(this)

fun NowPlayingPresenter.updateView() = refreshAllViews()

/** The behaviours of a presenter, as the callbacks name its handler registry. */
fun BasePresenter<*>.removeBehavior(key: KClass<out app.list.ListItem>, type: KClass<out app.list.ListItem>) =
    removeHandlers(key, type)

fun BasePresenter<*>.addBehavior(key: KClass<out app.list.ListItem>, behavior: app.list.ListItem) =
    registerItem(key, behavior)

/** A menu host that is a presenter: its behaviours. */
fun MenuHost.removeBehavior(key: KClass<out app.list.ListItem>, type: KClass<out app.list.ListItem>) =
    (this as BasePresenter<*>).removeHandlers(key, type)

/** Registers the presenter's behaviours again (as when its view is set). */
fun MenuHost.initBehaviors() = (this as BasePresenter<*>).onViewSet()

fun MenuHost.findListBehavior(): ListBehavior? =
    (this as BasePresenter<*>).findHandler(BaseAdViewModel::class, ListBehavior::class) as ListBehavior?

class MenuHostState(private val host: MenuHost) {
    /** The list entry shown now. */
    fun currentIndex(): Int = host.findListBehavior()?.currentIndex ?: 0
}

val MenuHost.state: MenuHostState get() = MenuHostState(this)

/** The widget being set up: its layout and its background colour. */
class WidgetSetupConfig(private val presenter: WidgetConfigPresenter) {
    val layoutResId: Int get() = presenter.state.layoutId
    val background = Background()

    inner class Background {
        fun getColor(): Int = presenter.state.config.backgroundColor
        fun setColor(color: Int) {
            presenter.state.config.backgroundColor = color
        }
    }
}

val WidgetConfigPresenter.config: WidgetSetupConfig get() = WidgetSetupConfig(this)

/** The background colour shown behind the widget preview. */
fun app.colorpicker.ColorPickerView.updateBackgroundColor(color: Int) = setColor(color)

/** The add-to-playlist screen's new playlist dialog input (kind 0: the name of the new playlist). */
@Suppress("FunctionName")
fun DialogInputHandler(presenter: Any?, kind: Int): (com.afollestad.materialdialogs.MaterialDialog, CharSequence) -> Unit =
    app.playlistadd.DialogInputHandler(presenter)

/** Runs the database's set-up step on a connection just opened (its invalidation tracker). */
fun androidx.room.RoomDatabase.execute(connection: androidx.sqlite.SQLiteConnection): Any =
    (this as prirelor.gmmp.data.database.GMDatabase).initInvalidationTracker(connection)

/** Whether the presenter's view is attached (its behaviours can be built). */
fun BasePresenter<*>.isReady(): Boolean = view != null

/** The output state the volume keeps (0 speaker, 1 headset, 2 bluetooth): not 0 while an output is plugged. */
var app.player.volume.VolumeSettings.duckState: Int
    get() = state
    set(value) {
        state = value
    }

/** 1 restores the default volume, 2 the last used one. */
val app.player.volume.VolumeSettings.volumeMode: Int get() = mode

/** The speaker's default volume, in tenths. */
val app.player.volume.VolumeSettings.volumeLevel: Float get() = speakerDefaultVolume

/** The speaker's last volume (a fraction, -1 when none was recorded). */
val app.player.volume.VolumeSettings.customVolume: Float get() = speakerLastVolume

/** Applies a music volume (a fraction of the maximum) after the configured delay. */
fun app.player.volume.VolumeController.setVolume(volume: Float) = applyVolumeDelayed(volume)

/** The screen's arguments. */
val app.nav.screens.NavigationEntry.args: android.os.Bundle get() = arguments

/** Writes the system bar colours of the theme: the status bar, then the navigation bar. */
class ThemeColorEditor(private val aesthetic: app.functions.Aesthetic) {
    fun setColors(statusBarColor: Int, navigationBarColor: Int): ThemeColorEditor {
        aesthetic.getEditor()
            .putInt(attributes.ThemeAttributes.getStatusBarColorName(aesthetic), statusBarColor)
            .putInt(attributes.ThemeAttributes.getAttributeName(aesthetic, android.R.attr.navigationBarColor), navigationBarColor)
        return this
    }

    fun commit(): Boolean = aesthetic.getEditor().commit()
}

fun app.functions.Aesthetic.colorEditor() = ThemeColorEditor(this)

/** The track the sticky event carries. */
val app.event.CurrentTrackEvent.track: app.media.Track2? get() = currentTrack

/** Forgets the art events still waiting, before the current track is shown again. */
fun ui.nowplaying.NowPlayingPresenter.zeroData() = trackQueue.clear()

/** Shows a track's art and colours on the now playing screen. */
class NowPlayingTrackListener(private val presenter: ui.nowplaying.NowPlayingPresenter) {
    fun onTrackChanged(track: app.media.Track2) = presenter.refreshTrackArt(track, false)
}

val ui.nowplaying.NowPlayingPresenter.trackListener: NowPlayingTrackListener get() = NowPlayingTrackListener(this)

/** Where the details screen's cover comes from: the album's cover file. */
class ArtSource(private val presenter: app.detail.DetailPresenter) {
    fun path(): String? = presenter.source.album?.label
}

val app.detail.DetailPresenter.artSource: ArtSource get() = ArtSource(this)

/** Shows the settings screen on top again (its preferences re-read). */
fun prirelor.gmmp.ui.settings.SettingsPresenter.refresh() {
    if (!screenStack.empty()) view?.showScreen(screenStack.peek())
}

