/*
 * Runs one of many unrelated actions on a stored target object, chosen by the kind fixed when the
 * callback is built. Each action reads the single argument as the type it expects. The caller must
 * therefore pair target, kind and argument to match, or a cast fails with an exception. The
 * actions include equalizer and virtualizer changes, playback and decode priority, list refreshes,
 * dialogs, reattaching a details behavior and launching a metadata selection screen. No branch
 * returns a value other than Unit.
 */
package app.callbacks

import album.SearchDetails
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.fentebex.FenteBexManager
import base.BasePresenter
import app.viewmodel.BaseAdViewModel as ViewBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import app.composer.ComposerDetailsFragment
import database.DatabaseHolder
import details.DetailsViewBehavior
import app.helpers.DialogColors
import dsp.DspEqualizerEffect
import audio.effects.VirtualizerEffect
import app.ui.updates.EqualizerBandChange
import app.event.RefreshEvent
import executors.BackgroundExecutor
import app.folderbrowser.FolderFragment
import fragments.BaseViewFragment
import prirelor.gmmp.R
import prirelor.gmmp.audioengine.AudioPlayer
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.main.talledex.TalleDexActivity
import prirelor.gmmp.ui.settings.preference.DbStatsPreference
import prirelor.gmmp.ui.widget.WidgetSetupActivity
import app.util3.DebugLog
import mediasession.MediaSessionCallback
import org.greenrobot.eventbus.EventBus
import app.cast2.PlaybackManager
import app.playinginfo.PlayingInfoPresenter
import app.playlist.PlaylistDetailsPresenter
import playlistlist.PlaylistListPresenter
import app.playlistlist.PlaylistNameInputHandler
import reorder.ReorderableListFragment
import app.selection.adapter.SearchViewModel
import sqlite.WritableDatabase
import tasks.TaskRunnable
import util.Results

/**
 * Single callback class shared by many call sites; [kind] selects which action runs on [target].
 */
class PlayerCallback(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * Builds the drag-start callback. Kind 3 makes invoke start dragging the
     * RecyclerView.ViewHolder passed as the argument, through the fragment's touch helper.
     */
    constructor(fragment: ReorderableListFragment) : this(fragment, 3)

    /**
     * Each branch casts target and p1 to its own types, so a mismatched pairing fails at the cast
     * instead of being ignored. Any kind not listed, negative ones included, falls into the final
     * branch.
     */
    override operator fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // A band change is applied only when both the presenter and its equalizer exist;
                // otherwise it is dropped without notice. For example, band 3 with gain 2.5 calls
                // setBandGain(3, 2.5).
                val change = p1 as EqualizerBandChange
                val presenter = (target as EqualizerFragment).presenter
                if (presenter != null) {
                    val equalizer = presenter.state.equalizer
                    if (equalizer != null) {
                        val gain = change.gain
                        val band = change.band
                        // band -1 addresses the preamp
                        if (band == -1) {
                            equalizer.setPreamp(gain)
                        } else {
                            equalizer.setBandGain(band, gain)
                        }
                    }
                }
            }
            1 -> (target as FolderFragment).refresh()
            2 -> {
                // The new index is stored and the presenter reloads only when the index differs
                // from lastTabIndex, so picking the tab already recorded there does nothing.
                val value = p1 as Int
                val presenter = target as PlayingInfoPresenter
                if (presenter.state.lastTabIndex != value) {
                    presenter.state.tabIndex = value
                    presenter.reload(false)
                }
            }
            // A null touch helper makes this a no-op.
            3 -> (target as ReorderableListFragment).getTouchHelper()?.startDrag(p1 as RecyclerView.ViewHolder)
            // A null argument is accepted and clears the holder's database.
            4 -> (target as DatabaseHolder).database = p1 as WritableDatabase?
            5 -> (target as (Any?) -> Any?).invoke(Results.allSuccessful(p1 as List<*>))
            // The argument is ignored. The task built from target with kind 3 is handed to the
            // background executor instead of running on the calling thread.
            6 -> BackgroundExecutor.execute(TaskRunnable(target, 3))
            7 -> (target as PlaylistDetailsPresenter).refreshList()
            // Only a true argument opens the create-playlist dialog, and only when the presenter's
            // view is a BaseViewFragment; any other view leaves the dialog unopened.
            8 -> if (p1 as Boolean) {
                val presenter: BasePresenter = target as PlaylistListPresenter
                val view = presenter.view
                val fragment = if (view is BaseViewFragment) view else null
                if (fragment != null) {
                    // allowEmpty = false keeps an empty name from being submitted. The typed name
                    // goes to PlaylistNameInputHandler together with the presenter.
                    val dialog = MaterialDialog(fragment.requireDialogContext())
                        .title(res = R.string.create_playlist)
                        .negativeButton(res = R.string.cancel)
                        .input(allowEmpty = false, callback = PlaylistNameInputHandler(presenter, 0))
                    DialogColors.applyDialogButtonColors(dialog)
                    dialog.show()
                }
            }
            9 -> {
                // Sections are shown only while a view is attached. The mode preference value is
                // passed along and is also the key into itemsByMode, so the items given always
                // belong to the mode given.
                val details = p1 as SearchDetails
                val viewModel = target as SearchViewModel
                val view = viewModel.view
                if (view != null) {
                    val state = viewModel.state
                    view.showSections(
                        details,
                        state.mode.pref().value,
                        state.itemsByMode[state.mode.pref().value]
                    )
                }
            }
            // Marks the manager's state dirty. The argument is ignored.
            10 -> (target as FenteBexManager).state.dirty = true
            11 -> {
                // Resets the effect, then installs a fresh all-zero gain array with one slot more
                // than bandCount; for example, 10 bands give 11 gains. Emitting true on updates
                // comes last, so subscribers see the new array.
                val bandCount = p1 as Int
                val holder = target as DspEqualizerEffect
                holder.reset()
                val size = bandCount + 1
                val gains = DoubleArray(size)
                for (index in 0 until size) {
                    gains[index] = 0.0
                }
                holder.gains = gains
                holder.updates.onNext(true)
            }
            12 -> {
                val effect = target as VirtualizerEffect
                // toShort keeps the low 16 bits, so 1000 passes through unchanged while 70000
                // becomes 4464. Any Throwable from the virtualizer is logged and swallowed, so the
                // caller carries on.
                val strength = p1 as Int
                try {
                    effect.virtualizer.setStrength(strength.toShort())
                } catch (e: Throwable) {
                    DebugLog.logError("safeRun", e.message, e)
                }
            }
            13 -> {
                // The message may be null. The dialog title is taken from the preference's own
                // title.
                val message = p1 as String?
                val preference = target as DbStatsPreference
                val dialog = MaterialDialog(preference.context)
                dialog.title(text = preference.title.toString())
                dialog.message(text = message)
                DialogColors.applyDialogButtonColors(dialog.positiveButton(res = R.string.ok))
                dialog.show()
            }
            14 -> (target as AudioPlayer).setDecodePriority(p1 as Int)
            15 -> (target as PlaybackManager).setActive(p1 as Boolean)
            16 -> {
                // The details behavior is always removed. It is added back with the current view
                // and state only when a view exists and isReady is true. A RefreshEvent is posted
                // in every case.
                val presenter = target as ComposerDetailsFragment
                presenter.removeBehavior(ViewBehavior::class, DetailsViewBehavior::class)
                val view = presenter.view
                if (view != null && presenter.isReady()) {
                    presenter.addBehavior(ViewBehavior::class, DetailsViewBehavior(view, presenter.state))
                }
                EventBus.getDefault().post(RefreshEvent())
            }
            17 -> {
                // The selection screen is launched only when both the presenter and its view
                // exist. Its result comes back to the view under the request code given below.
                val presenter = (target as WidgetSetupActivity).presenter
                if (presenter != null) {
                    val view = presenter.view
                    if (view != null) {
                        val intent = Intent(presenter.context, TalleDexActivity::class.java)
                        intent.putExtra("metadataSelect_viewMode", 15)
                        val config = presenter.config
                        val layout = config.layoutResId
                        // The three listed layouts select the _2 content resource. The next extra
                        // checks the same three layouts to select the _2 category key. Any other
                        // layout gets both _4 values, so the resource and key always match.
                        intent.putExtra(
                            "metadataSelect_contentResId",
                            if (layout != R.layout.widget_4x1_constraint_img && layout != R.layout.widget_resize_4x1_layout && layout != R.layout.widget_2x1_layout) R.raw.metadata_select_widget_4 else R.raw.metadata_select_widget_2
                        )
                        val currentLayout = config.layoutResId
                        intent.putExtra(
                            "metadataSelect_categoryIndexKey",
                            if (currentLayout != R.layout.widget_2x1_layout && currentLayout != R.layout.widget_4x1_constraint_img && currentLayout != R.layout.widget_resize_4x1_layout)
                                "widget_metadataCategoryIndex_4" else "widget_metadataCategoryIndex_2"
                        )
                        intent.putExtra("fragment_type", "fragment_metadataSelect")
                        view.startActivityForResult(intent, 48297)
                    }
                }
            }
            else -> {
                // Publishes the service's current playback position to positionUpdates, or 0 when
                // the service is null.
                val callback = target as MediaSessionCallback
                val service: MusicService? = callback.service
                val position = if (service != null) service.getCurrentPosition() else 0
                callback.positionUpdates.onNext(position)
            }
        }
        // Every action ends here, so callers never receive a result.
        return Unit
    }
}
