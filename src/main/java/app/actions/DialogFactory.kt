/*
 * Turns dialog-request events into MaterialDialog instances shown over a PresenterActivity.
 * showDialog tests the event against each supported type in turn, builds the matching dialog,
 * applies the shared button colours, shows it and returns at the first match. Confirm buttons are
 * wired to small callback objects that receive the event plus any inflated view, so the event
 * carries both the dialog's content and the code to run. Events matching no type, and StringEvent,
 * are reported through ErrorLogger.logUnhandled. requestLyrics runs once a lyrics provider is
 * chosen, opening the track at the playback position when it is the one currently playing.
 */
package app.actions

import prirelor.gmmp.R
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import org.greenrobot.eventbus.EventBus
import settings.AppPreferences
import app.dispatch2.ActionDispatcher
import app.dispatch2.ValueDispatcher
import app.event.AlertDialogEvent
import app.event.BackgroundConfigDialogEvent
import app.event.CurrentTrackEvent
import app.event.DialogRequest
import app.event.EditButtonDefinitionDialogEvent
import app.event.FileChooserDialogEvent
import app.event.FolderChooserDialogEvent
import app.event.ImageDialogEvent
import app.event.LoadLyricProvidersEvent
import app.event.MetadataLineDialogEvent
import app.event.ShowListDialogEvent
import app.event.ShowMenuDialogEvent
import app.event.ShowDatePickerDialogEvent
import app.event.ShowMultiChoiceListDialogEvent
import app.event.ShowOneTimeDialogEvent
import app.event.ShowOptionalDialogEvent
import app.event.ShowRatingDialogEvent
import app.event.ShowSingleChoiceListDialogEvent
import app.event.ShowSmartRuleDialogEvent
import app.event.ShowTextEditorDialogEvent
import app.event.StringEvent
import app.event.TextHolder
import app.rx.android.AppExecutors
import app.folderbrowser.ActionCallback
import app.functions.ActionHandler2
import app.functions.ConfigureDialogFunction
import app.functions.TaskHandler
import app.functions.UiActionDispatcher
import app.helpers.DialogColors
import app.helpers.ObservableUtils
import app.lambda.FolderTagUpdateCallback
import app.dispatch.CallbackDispatcher
import app.media2.AppHelpers
import app.avatar.LetterAvatarDrawable
import app.mediabutton.EditButtonSaveCallback
import app.player.ActionFunction
import app.player.CallbackHandler
import app.rx.ObservableWithHandler
import app.rx.Observables
import app.support.ErrorLogger
import app.tags.AudioTag
import app.ui.actions.ActionHandler
import app.ui.base.PresenterActivity
import app.util.PathHandler
import app.util.StorageUtil
import app.util3.DebugLog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.files.fileChooser
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.afollestad.materialdialogs.list.updateListItemsMultiChoice
import prirelor.gmmp.playback.service.MusicService
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView
import prirelor.gmmp.ui.shared.view.EditMediaButtonView
import prirelor.gmmp.ui.shared.view.MetadataCreatorLineView
import prirelor.gmmp.ui.shared.view.SmartRuleView
import lyrics.LyricsApp
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Stateless singleton; each call builds a fresh dialog and holds no reference to it after showing.
 */
object DialogFactory {
    /**
     * Event types are checked in a fixed order and the first matching branch returns, so an event
     * implementing several types gets the earliest branch.
     */
    fun showDialog(activity: PresenterActivity<*>, arg: TextHolder) {
        if (arg is AlertDialogEvent) {
            val holder = MaterialDialog(activity)
            holder.also {
                it.title(null, arg.title)
                it.message(null, arg.message, null)
                // The positive button is always present and is handed both the event and the
                // activity.
                it.positiveButton(null, arg.positiveText, CallbackHandler(3, arg, activity))
                val string = arg.negativeText
                val userCallback = arg.negativeCallback
                // A negative button appears only when the event has negative text; with no
                // negative callback it just dismisses the dialog.
                if (string != null) {
                    val button = if (userCallback == null) {
                        it.negativeButton(null, string, null)
                    } else {
                        it.negativeButton(null, string, ActionFunction(4, userCallback, activity))
                    }

                    if (button == null) {
                        it.negativeButton(null, string, null)
                    }
                }

                // Whether back or an outside tap closes the dialog comes from the event.
                it.cancelable(arg.cancelable)
            }

            DialogColors.applyDialogButtonColors(holder)
            holder.show()
            return
        }

        if (arg is DialogRequest) {
            val callback = arg
            val holder = MaterialDialog(activity)
            holder.also {
                it.title(null, callback.title)
                val message = callback.message
                // The message line is optional for input dialogs; the title, hint, prefill and
                // input type always come from the request.
                if (message != null) {
                    it.message(null, message, null)
                }

                // The request's own callback receives the typed text when the input is confirmed.
                it.input(
                    hint = callback.hint,
                    prefill = callback.prefill,
                    inputType = callback.inputType,
                    callback = callback.callback
                )
            }

            DialogColors.applyDialogButtonColors(holder)
            holder.show()
            return
        }

        if (arg is ShowRatingDialogEvent) {
            val holder = arg
            val inflator = LayoutInflater.from(activity)
            val dialogView: View = inflator.inflate(R.layout.dialog_rating, null)
            val ratingBar = dialogView.findViewById<RatingBar>(R.id.dialog_rating_bar)
            // The bar starts at the event's default rating. ActionCallback keeps a reference to
            // the bar so it can read the chosen value when OK is pressed.
            ratingBar.setRating(holder.defaultRating)
            val clickCallback = ActionCallback(holder, activity, ratingBar, 2)
            // Despite its name, this holds the whole built dialog, since each builder call returns
            // the dialog.
            val negativeButton = MaterialDialog(activity)
                .title(R.string.title_add_rating)
                .customView(null, dialogView, false, false, false, false)
                .positiveButton(R.string.ok, click = clickCallback)
                .negativeButton(R.string.cancel)
            DialogColors.applyDialogButtonColors(negativeButton)
            negativeButton.show()
            return
        }

        if (arg is ShowListDialogEvent) {
            val event = arg
            val text = MaterialDialog(activity)
                .title(null, event.title)
                .listItems(items = event.items, selection = event.selection)
            DialogColors.applyDialogButtonColors(text)
            text.show()
            return
        }

        if (arg is ShowSingleChoiceListDialogEvent) {
            val arg1 = arg
            val savedCallback = MaterialDialog(activity).also {
                it.title(null, arg1.title)
                // The event's callback receives the chosen index and item.
                it.listItemsSingleChoice(
                    items = arg1.items,
                    initialSelection = arg1.initialSelection,
                    selection = arg1.callback
                )
            }

            DialogColors.applyDialogButtonColors(savedCallback)
            savedCallback.show()
            return
        }

        if (arg is ShowMultiChoiceListDialogEvent) {
            val callback = arg
            val holder = MaterialDialog(activity)
            holder.also {
                it.title(null, callback.title)
                it.listItemsMultiChoice(
                    items = callback.items,
                    initialSelection = callback.initialSelections.toIntArray(),
                    allowEmptySelection = true,
                    selection = callback.callback
                )
                it.positiveButton(R.string.ok)
                it.negativeButton(R.string.cancel)
            }

            DialogColors.applyDialogButtonColors(holder)
            // The same items and callback are applied again through updateListItemsMultiChoice
            // after colouring, and the dialog it returns is the one shown.
            holder.updateListItemsMultiChoice(
                items = callback.items,
                selection = callback.callback
            ).show()
            return
        }

        if (arg is ShowSmartRuleDialogEvent) {
            val callback = arg
            val holder: Any = LayoutInflater.from(activity).inflate(R.layout.rule_view, null)
            // The root of rule_view must itself be a SmartRuleView, or this cast throws.
            val smartRuleDialog = holder as SmartRuleView
            smartRuleDialog.bindRule(callback.smartRule)
            val saveCallback = FolderTagUpdateCallback(3, callback, smartRuleDialog)
            // The title shows the rule number plus one; for example, a ruleNumber of 0 is titled
            // with 1.
            val ruleNum = callback.ruleNumber + 1
            val string = String.format(activity.getString(R.string.rule_number_x), ruleNum)
            val title = MaterialDialog(activity)
                .title(null, string)
                .customView(null, smartRuleDialog, false, false, false, false)
                .positiveButton(R.string.ok, click = saveCallback)
                .negativeButton(R.string.cancel)
            DialogColors.applyDialogButtonColors(title)
            title.show()
            return
        }

        if (arg is ShowDatePickerDialogEvent) {
            val picker = arg
            val datePicker = DatePicker(activity)
            val calendar = picker.calendar
            // DatePicker.updateDate takes year, month and day of month, which are Calendar fields
            // 1, 2 and 5, so the picker opens on the event's date.
            datePicker.updateDate(
                calendar.get(1),
                calendar.get(2),
                calendar.get(5)
            )
            val selection = datePicker as View?
            val onDateChangedListener = MultiCaseCallback(1, picker, selection)
            val titledDialog = MaterialDialog(activity)
                .title(null, activity.getString(R.string.set_date))
                .customView(null, datePicker as View, false, false, false, false)
                .positiveButton(R.string.ok, click = onDateChangedListener)
                .negativeButton(R.string.cancel)
            DialogColors.applyDialogButtonColors(titledDialog)
            titledDialog.show()
            return
        }

        if (arg is LoadLyricProvidersEvent) {
            val resultConsumer = arg
            val scheduler = Schedulers.io()
            // Providers are loaded from the event on the io scheduler, paired with ActionHandler2
            // through ObservableWithHandler, and delivered on the main thread to DialogCallback
            // kind 0, which builds the picker or opens lyrics.
            val source = Observables.fromEvent(resultConsumer).subscribeOn(scheduler)
            val callback = ActionHandler2(activity, 3)
            ObservableUtils.subscribeSink(
                ObservableWithHandler(source, callback).observeOn(
                    AndroidSchedulers.mainThread()
                ),
                DialogCallback(0, activity, activity)
            )
            return
        }

        if (arg is ShowOptionalDialogEvent) {
            val optionCallback = arg
            // The show flag defaults to true, so a preference key that was never written still
            // shows the dialog.
            val pref = AppPreferences.preferences().getBoolean(optionCallback.optionalShowPref, true)
            val stackCallback = optionCallback.positiveCallback
            if (pref) {
                val holder = MaterialDialog(activity)
                    .title(null, optionCallback.title)
                    .message(null, optionCallback.message, null)
                    .positiveButton(R.string.ok, null, ActionDispatcher(optionCallback, 6))
                // A cancel button is added only when the event has a positive callback.
                if (stackCallback != null) {
                    holder.negativeButton(R.string.cancel)
                }
                holder.neutralButton(R.string.allow_feature, null, ValueDispatcher(optionCallback, 8))
                DialogColors.applyDialogButtonColors(holder)
                holder.show()
                return
            } else if (optionCallback.noShowCallback) {
                if (stackCallback != null) {
                    stackCallback.invoke()
                    return
                }
            }
            return
        }

        if (arg is ShowOneTimeDialogEvent) {
            val optionCallback = arg
            val showPreferences = AppPreferences.preferences()
            val pref = optionCallback.optionalShowPref
            if (showPreferences.getBoolean(pref, true)) {
                val creatorCallback = MaterialDialog(activity)
                    .title(null, optionCallback.title)
                    .message(null, optionCallback.message, null)
                    .positiveButton(R.string.ok, null, CallbackDispatcher(optionCallback, 8))
                // When a positive callback exists, the show flag is written as false as the dialog
                // is built, before any button is pressed, so later requests with the same key are
                // skipped whatever the user chooses.
                if (optionCallback.positiveCallback != null) {
                    val prefsEditor = AppPreferences.preferences().edit()
                    prefsEditor.putBoolean(pref, false)
                    prefsEditor.apply()
                    creatorCallback.negativeButton(R.string.cancel)
                }
                DialogColors.applyDialogButtonColors(creatorCallback)
                creatorCallback.show()
                return
            }
            return
        }

        if (arg is ShowTextEditorDialogEvent) {
            val optionCallback = arg
            val dialog = MaterialDialog(activity)
            val list = dialog.also {
                it.title(null, optionCallback.title)
                it.customView(R.layout.dialog_edit_text, scrollable = true)
                it.positiveButton(R.string.ok, null, ActionHandler(optionCallback, 7))
                it.negativeButton(R.string.cancel)
            }

            DialogColors.applyDialogButtonColors(list)
            list.show()
            // The EditText is looked up after show(), once the dialog's content view exists, and
            // is then prefilled with the event's text.
            val editText = list.findViewById<EditText>(R.id.dialog_edittext)
            editText.setText(optionCallback.text)
            return
        }

        if (arg is ImageDialogEvent) {
            val optionCallback = arg
            val dialog = MaterialDialog(activity)
            val list = dialog.also {
                it.customView(R.layout.dialog_image, null, false, false, false, false)
            }

            DialogColors.applyDialogButtonColors(list)
            list.show()
            val appCompatImageView = list.findViewById<ImageView>(R.id.dialog_image)
            val name = optionCallback.url
            val mode = 2
            // A letter avatar with empty text is passed to AppHelpers.loadImage along with the
            // event's URL and the image view.
            val userCallback = LetterAvatarDrawable.Factory.create(activity, mode, "")
            AppHelpers.loadImage(activity, name, appCompatImageView, userCallback)
            return
        }

        if (arg is BackgroundConfigDialogEvent) {
            val bgEvent = arg
            val consumer = MaterialDialog(activity)
            val style = bgEvent.artStyle
            // A backgroundStyle of 4 selects the gradient layout resource; any other style uses
            // the plain configuration layout.
            val stackCallback = if (style.backgroundStyle == 4) R.layout.dialog_background_config_gradient else R.layout.dialog_background_config
            consumer.customView(stackCallback, null, false, false, false, false)
            consumer.positiveButton(R.string.ok, null, ConfigureDialogFunction(bgEvent, 8))
            consumer.negativeButton(R.string.cancel)
            DialogColors.applyDialogButtonColors(consumer)
            consumer.show()
            // The preview view is found only after show(), when the custom layout has been
            // inflated into the dialog.
            val borderBackground = (consumer.findViewById<ConfigureBackgroundView>(R.id.border_background))
            val backgroundStyle = style.backgroundStyle
            val url = bgEvent.url
            val brightness = style.brightness
            // Style 3 configures the preview through direct field assignments (source type, URL,
            // radius, downsample and brightness). Style 4 binds a gradient, and every other style
            // binds an image.
            if (backgroundStyle != 3) {
                if (backgroundStyle != 4) {
                    borderBackground.bindImage(url, brightness)
                } else {
                    borderBackground.bindGradient(url, brightness, style.gradientStyle)
                }
            } else {
                borderBackground.sourceType = 3
                borderBackground.source = url
                borderBackground.radius = style.blurRadius
                borderBackground.downsample = style.blurDownsample
                borderBackground.brightness = brightness
            }
            return
        }

        if (arg is ShowMenuDialogEvent) {
            val menuEvent = arg
            val callback = MaterialDialog(activity).title(null, menuEvent.title)
            val result = menuEvent.items
            val saved = ArrayList<String>()
            for (name in result) {
                // Menu items of any type are shown through their toString text.
                saved.add(name.toString())
            }
            callback.listItems(items = saved, selection = menuEvent.getSelection())
            DialogColors.applyDialogButtonColors(callback)
            callback.show()
            return
        }

        // A safe cast is used here instead of an is-check; a failed cast gives null and falls
        // through to the remaining checks.
        val typedEvent = arg as? EditButtonDefinitionDialogEvent
        if (typedEvent != null) {
            val style = typedEvent
            val callback: MaterialDialog = MaterialDialog(activity)
            // isExtraButton chooses between the media-button and play-button layouts; the neutral
            // button opens icon selection through UiActionDispatcher.
            val resId = if (style.isExtraButton) R.layout.dialog_edit_media_button else R.layout.dialog_edit_play_button
            callback.customView(resId, null, false, false, false, false)
            callback.positiveButton(R.string.ok, null, EditButtonSaveCallback(style, 6))
            callback.negativeButton(R.string.cancel)
            callback.neutralButton(R.string.select_icon, null, UiActionDispatcher(style, 9))
            DialogColors.applyDialogButtonColors(callback)
            callback.show()
            // If the layout has no edit_button view of type EditMediaButtonView, the saved config
            // is not applied and the dialog opens with the layout's defaults.
            val editText = (callback.findViewById<View>(R.id.edit_button) as? EditMediaButtonView)
            if (editText != null) {
                editText.applyConfig(style.pref)
            }
            return
        }

        if (arg is FolderChooserDialogEvent) {
            val directoryCallback = arg
            val consumer = MaterialDialog(activity)
            DialogColors.applyDialogButtonColors(consumer)
            consumer.positiveButton(R.string.select_folder)
            consumer.negativeButton(R.string.cancel)
            // The chooser's roots list starts with the canonical path of the primary external
            // storage, followed by the roots StorageUtil reports; duplicates are not removed.
            val externalStorageRoots = ArrayList<String?>()
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val preferredRoot = PathHandler.canonicalPathOf(externalStorageDirectory)
            externalStorageRoots.add(preferredRoot)
            val externalStorageRootsTemp = StorageUtil.getExternalStorageRoots(activity)
            externalStorageRoots.addAll(externalStorageRootsTemp)
            val callback = FileSelectCallback(directoryCallback)
            val startingDirectory = directoryCallback.startingDirectory
            // The chooser opens at the event's starting directory, and FileSelectCallback receives
            // the chosen folder.
            consumer.folderChooser(activity, startingDirectory, roots = externalStorageRoots, selection = callback)
            consumer.show()
            return
        }

        if (arg is FileChooserDialogEvent) {
            val fileCallback = arg
            val consumer = MaterialDialog(activity)
            DialogColors.applyDialogButtonColors(consumer)
            consumer.negativeButton(R.string.cancel)
            val callback = MultiCallback(fileCallback, 0)
            val startingDirectory = fileCallback.startingDirectory
            // The event's filter limits which entries the file chooser lists, and MultiCallback
            // receives the chosen file.
            consumer.fileChooser(activity, startingDirectory, fileCallback.filter, false, selection = callback)
            consumer.show()
            return
        }

        if (arg is MetadataLineDialogEvent) {
            val metadataCallback = arg
            // The inflated root must be a MetadataCreatorLineView; it is bound to the event's line
            // before the dialog is built.
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_metadata_line, null) as MetadataCreatorLineView
            dialogView.bindLine(metadataCallback.line)
            val title = activity.getString(R.string.edit_tag_creator)
            val titledDialog = MaterialDialog(activity).title(null, title)
            titledDialog.customView(null, dialogView, false, false, false, false)
            // TaskHandler receives the event and the view so the edited line can be read when OK
            // is pressed.
            titledDialog.positiveButton(R.string.ok, null, TaskHandler(4, metadataCallback, dialogView))
            titledDialog.negativeButton(R.string.cancel)
            DialogColors.applyDialogButtonColors(titledDialog)
            titledDialog.show()
            return
        }

        if (arg is StringEvent) {
            ErrorLogger.logUnhandled()
            return
        }

        ErrorLogger.logUnhandled()
    }

    /**
     * Opens lyrics for a tag with the chosen provider, either at the current playback point or
     * from the track's start.
     */
    fun requestLyrics(requestLyricsActivity: PresenterActivity<*>, lyricsApp: LyricsApp, audioTag: AudioTag) {
        try {
            // Both lookups are null-safe, so with no sticky CurrentTrackEvent the path is null. A
            // null path matches only a tag whose filename is also null.
            val currentTrack = EventBus.getDefault()
                .getStickyEvent(CurrentTrackEvent::class.java)
                ?.currentTrack
            val filePath = currentTrack?.filePath

            if (filePath == audioTag.filename) {
                val service = EventBus.getDefault().getStickyEvent(MusicService::class.java)
                if (service != null) {
                    val currentPosition = service.getCurrentPosition()
                    // The playback position is divided by 1000.0 into a Double; for example, 83500
                    // becomes 83.5. Without a sticky MusicService, the track is opened without a
                    // position.
                    lyricsApp.openAtPosition(requestLyricsActivity, audioTag, currentPosition / 1000.0)
                } else {
                    lyricsApp.openTrack(requestLyricsActivity, audioTag)
                }
            } else {
                lyricsApp.openTrack(requestLyricsActivity, audioTag)
            }
        } catch (cause: Throwable) {
            // Any failure from the event bus or the provider is logged, not rethrown to the
            // caller.
            DebugLog.logErrorWithCause("safeRun", cause.message, cause)
        }
    }
}
