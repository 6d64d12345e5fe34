/*
 * Routes one callback value to one of eight unrelated handlers, chosen by the kind code given at
 * construction, so a single class can serve as the lambda for lyric pickers, queue refreshes,
 * artist filters, date fields, batch deletes, tempo, replay gain and effect sliders. The two
 * constructor slots hold whatever context the chosen branch casts them to, and the incoming value
 * is cast per branch too, so a wrong pairing of kind and objects only shows up as a
 * ClassCastException when invoke runs. Kind 0 is the one branch that builds UI: it takes the lyric
 * providers loaded for a tag and either opens a picker dialog or goes straight to
 * DialogFactory.requestLyrics.
 */
package app.actions

import prirelor.gmmp.R
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import core.AppContext
import settings.AppPreferences
import app.helpers.DialogColors
import app.library.dao.BelreTixDaoImpl
import androidx.sqlite.SQLiteConnection
import sections.SectionIndexer
import app.artistlist.ArtistListState
import app.artistlist.ArtistListPresenter
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent as ChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent as ProgressChangeEvent
import app.cast2.AudioPlayerController
import app.cast2.CastPlayer2
import app.effects.EffectsFragment
import app.settings.items.SettingItem
import app.settings.items.SliderItem
import app.tags.AudioTag
import app.ui.base.PresenterActivity
import app.ui.queue.BaseQueuePresenter
import app.preferences.ViewModeTables
import app.util3.DebugLog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import prirelor.gmmp.audioengine.AudioPlayer
import lyrics.LyricsApp
import lyrics.LyricsApps
import optional.Preference2
import java.util.Calendar

/**
 * The expected types of first and second depend on kind; for example, kind 2 needs an
 * ArtistListState and an ArtistListPresenter, and kind 4 needs a BelreTixDaoImpl and a
 * List<String>.
 */
class DialogCallback(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) : (Any) -> Unit {

    /**
     * Generic casts such as Pair<AudioTag, List<LyricsApp>> and List<String> are unchecked, so
     * element types are only checked when the elements are used.
     */
    override fun invoke(p: Any) {
        when (kind) {
            0 -> {
                val pair = p as Pair<AudioTag, List<LyricsApp>>
                val audioTag = pair.first
                val list = pair.second
                // DialogFactory builds kind 0 with the same activity in both slots, so the lyrics
                // target and the dialog's theme context are one object there.
                val requestLyricsActivity = first as PresenterActivity<*>
                val themedContext = second as PresenterActivity<*>

                // The picker is skipped only when there is exactly one provider and a saved
                // provider key exists. For example, one provider with the key present goes to the
                // direct request below, while one provider without the key still shows a one-entry
                // picker.
                if (list.isEmpty() || list.size != 1 || !AppPreferences.preferences().contains("lyricProvider_selectedProvider")) {
                    try {
                        // With no providers for this tag, the full LyricsApps.apps catalogue is
                        // offered, the first entry is preselected, and the choice goes to
                        // ActionDialogCallback, which receives only the activity and not the tag.
                        val inflatedDialog = if (list.isEmpty()) {
                            val dialog = MaterialDialog(themedContext)
                            val string = AppContext.getString(R.string.title_lyrics_provider)
                            // The provider title string is substituted into the select_x format to
                            // build the dialog title.
                            val title = String.format(AppContext.getString(R.string.button_lyrics_select_x), string)
                            val titledDialog = dialog.title(null, title)
                            val apps = LyricsApps.apps
                            val names = mutableListOf<String>()
                            for (app in apps) {
                                names.add(app.getName())
                            }

                            titledDialog.listItemsSingleChoice(
                                items = names,
                                initialSelection = 0,
                                selection = ActionDialogCallback(requestLyricsActivity)
                            ).negativeButton(
                                R.string.cancel
                            ).positiveButton(
                                R.string.menu_course
                            )
                        } else {
                            // The saved index defaults to 0 and is used as a position in this
                            // tag's provider list, so it follows that list's order.
                            val selectedProvider = AppPreferences.preferences().getInt("lyricProvider_selectedProvider", 0)
                            val dialog = MaterialDialog(themedContext)
                            val string = AppContext.getString(R.string.title_lyrics_provider)
                            val title = String.format(AppContext.getString(R.string.button_lyrics_select_x), string)
                            val titledDialog = dialog.title(null, title)
                            val names = mutableListOf<String>()
                            for (app in list) {
                                names.add(app.getName())
                            }

                            titledDialog.listItemsSingleChoice(
                                items = names,
                                initialSelection = selectedProvider,
                                selection = LyricProviderSelectCallback(requestLyricsActivity, list, audioTag)
                            ).negativeButton(
                                R.string.cancel
                            ).positiveButton(
                                R.string.refresh
                            )
                        }

                        // Button colours are applied before show, the same order DialogFactory
                        // uses for its dialogs.
                        DialogColors.applyDialogButtonColors(inflatedDialog)
                        inflatedDialog.show()
                    } catch (cause: Throwable) {
                        // Any failure while building or showing the dialog is logged here instead
                        // of being thrown to the stream that delivered the providers.
                        DebugLog.logErrorWithCause("safeRun", cause.message, cause)
                    }
                } else {
                    // Here the list holds exactly one provider, so first() is that provider.
                    DialogFactory.requestLyrics(requestLyricsActivity, list.first(), audioTag)
                }
            }
            1 -> {
                val position = p as Int
                val queuePresenter = first as BaseQueuePresenter<*>
                // The current items and the dialogs are refreshed on every selection, whatever the
                // position.
                queuePresenter.notifyCurrentItems()
                queuePresenter.updateDialogs()

                // The queue is reloaded and observed again only when ViewModeTables.isModeOne
                // accepts the selected position.
                if (ViewModeTables.isModeOne(position)) {
                    queuePresenter.reloadQueue(true)
                    queuePresenter.observeQueue()
                }
            }
            2 -> {
                val selectedSection = p as SectionIndexer
                val state = first as ArtistListState
                // The filter is stored on the state before the view is told, so the state keeps it
                // even when the presenter has no view attached and the view call is skipped.
                state.filter = selectedSection
                val listView = (second as ArtistListPresenter).view
                listView?.setFilterState(selectedSection)
            }
            3 -> {
                val rule = p as Calendar
                val editText = first as EditText?
                if (editText != null) {
                    // The date is formatted with the platform's date format for the given View's
                    // context, so the text follows that context's locale. A null EditText leaves
                    // the selection unused.
                    val format = DateFormat.getDateFormat((second as View).context)
                    val dateInstance = format.format(rule.time)
                    editText.setText(dateInstance)
                }
            }
            4 -> {
                val presenter = first as BelreTixDaoImpl
                val items = second as List<String>
                // The value passed in is the open SQLiteConnection, and all of the captured item
                // strings are handed to handleMultiple in a single call.
                presenter.belreTixDelete.handleMultiple(p as SQLiteConnection, items)
            }
            5 -> {
                val tempoValue = p as Float
                val networkAdapter = second as CastPlayer2
                // Both flags are read from CastPlayer2 at the moment of the callback and passed
                // along with the new tempo, so they are not cached between calls.
                val isTempoCompatible = networkAdapter.getBoolState().getValue() as Boolean
                val displayState = networkAdapter.getBoolStateFlow().getValue() as Boolean
                val controller = first as AudioPlayerController
                controller.updateTempo(isTempoCompatible, displayState, tempoValue)
            }
            6 -> {
                val isReplayGainEnabled = p as Boolean
                val castPlayer2 = second as CastPlayer2
                val boolFlow = castPlayer2.pageState.value as Preference2<*>
                val boolValue = boolFlow.getValue() as Boolean
                val fl = castPlayer2.activeState.value as Preference2<*>
                // The stored value is accepted as any Number and converted with toFloat, so both
                // integer and floating preference values work.
                val floatValue = (fl.getValue() as Number).toFloat()
                val player = first as AudioPlayer
                player.setReplayGainEnabled(boolValue, isReplayGainEnabled, floatValue)
            }
            else -> {
                // Every kind from 7 upward lands here. Only progress-change events act; other seek
                // bar events are ignored.
                val changeEvent = p as ChangeEvent
                if (changeEvent is ProgressChangeEvent) {
                    val fragment = first as EffectsFragment
                    val viewModel = fragment.viewModel
                    // If the fragment has no view model, slider movement is dropped.
                    if (viewModel != null) {
                        val effect = second as SettingItem
                        // second must actually be a SliderItem, even though it is first cast to
                        // SettingItem; the seek bar's integer progress is turned into the effect
                        // value by that item.
                        val clampedFloat = (effect as SliderItem).fromProgress(changeEvent.seekBar.progress)
                        viewModel.setEffectValue(effect, clampedFloat)
                    }
                }
            }
        }
    }
}
