/*
 * Dialog selection handler that turns the chosen label into a numeric view type, appends a new
 * entry of that type to the presenter's pending list and refreshes the view. Labels are matched
 * against localized string resources, so the text passed in must equal one of them exactly. Before
 * adding an audiobooks or podcasts entry it posts a warning dialog event if no folders of that
 * kind are stored in preferences, and the entry is added either way.
 */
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

class ViewTypeSelectedCallback(private val receiver: MetadataPresenter)
    : Function3<MaterialDialog, Int, CharSequence, Unit> {
    override fun invoke(dialog: MaterialDialog, type: Int, dataTree: CharSequence) {
        // Matching compares resource text, so choosing the albums label yields 2; no label maps to
        // 13, and unmatched text throws InvalidParameterException before anything is added.
        val viewType = when (dataTree.toString()) {
            ResourceUtils.getString(R.string.album_artists) -> 0
            ResourceUtils.getString(R.string.artists) -> 1
            ResourceUtils.getString(R.string.albums) -> 2
            ResourceUtils.getString(R.string.genres) -> 3
            ResourceUtils.getString(R.string.tracks) -> 4
            ResourceUtils.getString(R.string.composers) -> 5
            ResourceUtils.getString(R.string.bookmarks) -> 6
            ResourceUtils.getString(R.string.effects) -> 7
            ResourceUtils.getString(R.string.equalizer) -> 8
            ResourceUtils.getString(R.string.smart_playlists) -> 9
            ResourceUtils.getString(R.string.playlists) -> 10
            ResourceUtils.getString(R.string.podcasts) -> 11
            ResourceUtils.getString(R.string.years) -> 12
            ResourceUtils.getString(R.string.audiobooks) -> 14
            ResourceUtils.getString(R.string.queue) -> 15
            ResourceUtils.getString(R.string.folder) -> 16
            ResourceUtils.getString(R.string.history) -> 17
            else ->
                throw InvalidParameterException("$dataTree is not a valid view type")
        }

        val emptySet = setOf<String>()

        when (viewType) {
            // A null set and an empty set both show the warning, because isEmpty() != false is
            // true for null and for true.
            14 -> {
                if (PreferenceStore.getPreferences().getStringSet("audiobook_paths", emptySet)
                                ?.isEmpty() != false) {
                    EventBus.getDefault().post(ShowOptionalDialogEvent(
                            ResourcesHolder.res?.getString(R.string.no_folders_selected) ?: "",
                            ResourcesHolder.res?.getString(R.string.no_audiobook_folders_selected_description) ?: "",
                            "dialog_showEmptyAudiobookWarning",
                            AudiobookPathSelectFunction(receiver)::invoke))
                }
            }
            // The same check applied to podcast paths; the dialog's action is the presenter's
            // showPodcastPathSelect, which posts a FolderSelectScreen event.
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
        // The entry is named after the selected label and has no extras; setting changed makes
        // onStop save it.
        viewSelect.pendingItems.add(ListItemEntry(dataTree.toString(), viewType, null))
        receiver.refreshView()
        viewSelect.changed = true
    }
}
