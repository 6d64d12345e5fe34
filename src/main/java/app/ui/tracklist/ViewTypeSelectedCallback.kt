package app.ui.tracklist


import prirelor.gmmp.R
import app.event.ShowOptionalDialogEvent
import app.folderbrowser.AudiobookPathSelectFunction
import optional.PreferenceStore
import app.actions.ResourceUtils
import app.support.ResourcesHolder
import com.afollestad.materialdialogs.MaterialDialog
import java.security.InvalidParameterException
import org.greenrobot.eventbus.EventBus

/**
 * Handles a dialog selection. It maps the chosen label to a view type, warns if podcasts or
 * audiobooks have no folders, then appends the entry.
 */
class ViewTypeSelectedCallback(private val receiver: MetadataPresenter)
    : Function3<MaterialDialog, Int, CharSequence, Unit> {
    override fun invoke(dialog: MaterialDialog, type: Int, dataTree: CharSequence) {
        // Matching is by displayed text, so labels must be unique. The value 13 is never produced,
        // and an unknown label throws InvalidParameterException.
        val viewType = when (dataTree.toString()) {
            ResourceUtils.getString(2131886155) -> 0
            ResourceUtils.getString(2131886174) -> 1
            ResourceUtils.getString(2131886156) -> 2
            ResourceUtils.getString(2131886474) -> 3
            ResourceUtils.getString(2131887172) -> 4
            ResourceUtils.getString(2131886333) -> 5
            ResourceUtils.getString(2131886210) -> 6
            ResourceUtils.getString(2131886388) -> 7
            ResourceUtils.getString(2131886429) -> 8
            ResourceUtils.getString(2131887165) -> 9
            ResourceUtils.getString(2131886832) -> 10
            ResourceUtils.getString(2131886835) -> 11
            ResourceUtils.getString(2131887273) -> 12
            ResourceUtils.getString(2131886182) -> 14
            ResourceUtils.getString(2131887052) -> 15
            ResourceUtils.getString(2131886465) -> 16
            ResourceUtils.getString(2131886777) -> 17
            else ->
                throw InvalidParameterException("$dataTree is not a valid view type")
        }

        val emptySet = setOf<String>()

        when (viewType) {
            14 -> {
                // isEmpty() != false holds for an empty set and also for a null result, so either
                // one shows the warning.
                if (PreferenceStore.getPreferences().getStringSet("audiobook_paths", emptySet)
                                ?.isEmpty() != false) {
                    EventBus.getDefault().post(ShowOptionalDialogEvent(
                            ResourcesHolder.res?.getString(R.string.no_folders_selected) ?: "",
                            ResourcesHolder.res?.getString(R.string.no_audiobook_folders_selected_description) ?: "",
                            "dialog_showEmptyAudiobookWarning",
                            AudiobookPathSelectFunction(receiver)::invoke))
                }
            }
            11 -> {
                if (PreferenceStore.getPreferences().getStringSet("podcast_paths", emptySet)
                                ?.isEmpty() != false) {
                    EventBus.getDefault().post(ShowOptionalDialogEvent(
                            ResourcesHolder.res?.getString(R.string.no_folders_selected) ?: "",
                            ResourcesHolder.res?.getString(R.string.no_podcast_folders_selected_description) ?: "",
                            "dialog_showEmptyPodcastWarning",
                            receiver::showPodcastPathSelect))
                }
            }
        }

        // Update view with results
        val viewSelect = receiver.viewSelect
        // The entry is added even when a warning was posted; posting the dialog does not stop this
        // step.
        viewSelect.pendingItems.add(ListItemEntry(dataTree.toString(), viewType, null))
        receiver.refreshView()
        viewSelect.changed = true
    }
}
