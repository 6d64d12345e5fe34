/*
 * Picks one action by kind and runs it on the target with the single argument, which each branch
 * casts to the type it expects. Most branches return Unit. The database branch instead returns
 * what execute produces, so its result is the only one callers can use. The actions cover loading
 * an equalizer preset from disk, updating the now-playing metadata line, rebuilding a menu host's
 * behaviors, a create-playlist dialog, a timed playback command and the widget background's alpha.
 */
package app.callbacks

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import app.fentebex.FenteBexManager
import base.BasePresenter
import app.viewmodel.BaseAdViewModel as ViewBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import database.DatabaseConnection
import details.DetailsViewBehavior
import app.helpers.DialogColors
import dialogs.MainThread
import event.PlaybackCommands
import app.event.RefreshEvent
import fragments.BaseViewFragment
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.ui.shared.view.TimeSelectView
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import java.io.File
import listbehaviors.ListBehavior
import listbehaviors.ListScrollBehavior
import listbehaviors.ListSelectionBehavior
import prirelor.gmmp.util.Logger as Logs
import database.AppDatabase
import pd.MenuBehavior
import menuhost.HostMenuBehavior
import app.menu2.MenuHost
import metadata.MetadataLineModel
import app.nowplaying.NowPlayingPresenter
import options.OptionsMenuBehavior
import org.greenrobot.eventbus.EventBus
import app.playinginfo.PlayingInfoPresenter
import playlistadd.AddToPlaylistPresenter
import app.playlistadd.DialogInputHandler
import presets.EqualizerPreset
import app.equalizer.presets.PresetSaver as PresetFileIo
import reorder.ReorderableListFragment
import app.callbacks.SafeRunnable as EqualizerRefreshTask

/**
 * Single callback class shared by many call sites; [kind] selects which action runs on [target].
 */
class SettingsCallback(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * Maps a fragment to kind 2, which starts dragging the RecyclerView.ViewHolder passed to
     * invoke.
     */
    constructor(fragment: ReorderableListFragment) : this(fragment, 2)

    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Loading is skipped when there is no equalizer or when the name is already the
                // current preset, so selecting the same preset again does not reread its file.
                val name = p1 as String
                val presenter = (target as EqualizerFragment).presenter
                if (presenter != null) {
                    val state = presenter.state
                    val equalizer = state.equalizer
                    if (equalizer != null && state.currentPreset().value != name) {
                        Logs.debug(presenter, "New eq preset set to " + name)
                        // The name is stored before the file is read, so it stays current even
                        // when the file is missing or fails to load.
                        state.currentPreset().value = name
                        val presetIo = PresetFileIo(equalizer)
                        try {
                            // The preset file is the name plus .eq inside the preset directory;
                            // for example, Rock loads Rock.eq.
                            val file = File(presetIo.getPresetDirectory(), name + ".eq")
                            if (file.exists()) {
                                val preset = EqualizerPreset()
                                preset.load(file)
                                equalizer.setPreamp(preset.preamp)
                                val bandCount = equalizer.getBandCount()
                                // A gain is read for every band the equalizer reports. An
                                // exception from loading, or from a gains list shorter than the
                                // band count, is caught below. In that case the preamp and any
                                // bands already set stay in place.
                                for (band in 0 until bandCount) {
                                    equalizer.setBandGain(band, (preset.gains[band] as Number).toDouble())
                                }
                            } else {
                                Logs.warn(presetIo, name + ".eq does not exist.  Failed to load preset")
                            }
                        } catch (e: Exception) {
                            Logs.error(presetIo, "Cannot load preset file: " + name, e)
                        }
                        // The refresh is posted to the main thread whether or not the file loaded.
                        val refreshTask = EqualizerRefreshTask(presenter, 0)
                        MainThread.handler.post(refreshTask)
                    }
                }
            }
            1 -> {
                val value = p1 as Int
                val presenter = target as PlayingInfoPresenter
                // Reloads only when the value differs from the current viewMode. The value is
                // compared here but not stored.
                if (presenter.state.viewMode != value) {
                    presenter.reload(false)
                }
            }
            2 -> (target as ReorderableListFragment).getTouchHelper()?.startDrag(p1 as RecyclerView.ViewHolder)
            // Unlike the other kinds, this returns the result of executing the connection on the
            // database.
            3 -> return (target as AppDatabase).execute(p1 as DatabaseConnection)
            4 -> {
                val line = p1 as String?
                val model = MetadataLineModel(0)
                model.parse(line, false)
                val presenter = target as NowPlayingPresenter
                if (model != presenter.currentState().metadataLine.model) {
                    Logs.debug(presenter, "Updating metadata line model")
                    presenter.currentState().metadataLine.model = model
                    presenter.updateView()
                }
            }
            // A true argument opens the create-playlist dialog for the add-to-playlist presenter,
            // with the entered name going to DialogInputHandler. A false argument, or a view that
            // is not a BaseViewFragment, does nothing.
            5 -> if (p1 as Boolean) {
                val presenter: BasePresenter = target as AddToPlaylistPresenter
                val view = presenter.view
                val fragment = if (view is BaseViewFragment) view else null
                if (fragment != null) {
                    val dialog = MaterialDialog(fragment.requireDialogContext())
                        .title(res = R.string.create_playlist)
                        .negativeButton(res = R.string.cancel)
                        .input(allowEmpty = false, callback = DialogInputHandler(presenter, 0))
                    DialogColors.applyDialogButtonColors(dialog)
                    dialog.show()
                }
            }
            6 -> {
                val host = target as MenuHost
                // All six behaviors are removed before initBehaviors creates the set again, so no
                // earlier menu or list behavior stays attached.
                host.removeBehavior(MenuBehavior::class, HostMenuBehavior::class)
                host.removeBehavior(MenuBehavior::class, OptionsMenuBehavior::class)
                host.removeBehavior(ViewBehavior::class, ListBehavior::class)
                host.removeBehavior(ViewBehavior::class, ListSelectionBehavior::class)
                host.removeBehavior(ViewBehavior::class, ListScrollBehavior::class)
                host.removeBehavior(ViewBehavior::class, DetailsViewBehavior::class)
                host.initBehaviors()
                // The new list behavior is updated with the current index and its own expanded
                // state. Expanded falls back to true when the second lookup returns null.
                val listBehavior = host.findListBehavior()
                if (listBehavior != null) {
                    val current = host.findListBehavior()
                    val expanded = if (current != null) current.isExpanded() else true
                    listBehavior.update(host.state.currentIndex(), expanded)
                }
                EventBus.getDefault().post(RefreshEvent())
            }
            7 -> (target as FenteBexManager).state.dirty = true
            // Sends command 13 with the selected time multiplied by 1000; for example, 90 becomes
            // 90000. The argument is ignored.
            8 -> PlaybackCommands.sendCommandWithValue(13, (target as TimeSelectView).currentTime * 1000)
            9 -> (target as AudioPlayer).setPlaybackPriority(p1 as Int)
            else -> {
                // Only a SeekBarProgressChangeEvent from the user has an effect; any other input is ignored.
                if (p1 is com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent) {
                    if (p1.fromUser) {
                        val presenter = (target as WidgetSetupActivity).presenter
                        if (presenter != null) {
                            val background = presenter.config.background
                            // Only alpha changes. Red, green and blue are read from the current
                            // color and kept, so progress 128 on opaque red gives red at alpha
                            // 128.
                            val color = background.getColor()
                            val red = Color.red(color)
                            val green = Color.green(color)
                            val blue = Color.blue(color)
                            // the seek bar progress becomes the alpha channel
                            background.setColor(Color.argb(p1.progress, red, green, blue))
                            val view = presenter.view
                            if (view != null) {
                                // The view is repainted with the color read back from the
                                // background after it was set.
                                view.updateBackgroundColor(background.getColor())
                            }
                        }
                    }
                }
            }
        }
        return Unit
    }
}
