/*
 * Handles menu choices on a selection of LocalFile items by passing the whole list straight to
 * file-level helpers, with no per-item query. The class is open, and the three-argument
 * constructor lets a caller or subclass supply another menu resource.
 */
package app.menu4;

import prirelor.gmmp.R;

import android.content.Context;
import android.view.MenuItem;

import app.files.LocalFile;

import app.media3.MediaActions;

import app.ui.base.SelectionHost;

import org.greenrobot.eventbus.EventBus;

import app.event.ShowRatingDialogEvent;

import kotlin.collections.CollectionsKt;

import app.actions.DeleteFilesAction;
import app.actions.FileDeleteActions;
import app.actions.MediaMapper;
import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;

import java.io.File;
import java.util.ArrayList;

public class GenericMenuHandler extends SelectionActionMode<LocalFile> {
    public GenericMenuHandler(int i, Context context, SelectionHost host) {
        super(i, context, host);
    }

    public GenericMenuHandler(Context context, SelectionHost host) {
        // Without a menu id, the standard selection menu is used.
        this(R.menu.fragment_selection, context, host);
    }

    @Override
    public boolean handleAction(MenuItem item, ArrayList<LocalFile> selectedList) {
        int action = getPositionForMenuItem(item);

        if (action != -1) {
            // Positional actions post the whole selection with the constant 9 and false.
            MediaActions.postQueueOrder(action, 9, selectedList, false);
            return true;
        }

        if (item.getItemId() == R.id.action_add_queue) {
            PlaybackHelper.addFilesToPlaylist(this.context, selectedList);
            return true;
        } else if (item.getItemId() == R.id.action_tag_editor) {
            PlaylistActions.showTagEditorForFiles(this.context, selectedList);
            return true;
        } else if (item.getItemId() == R.id.action_edit_tags) {
            FileDeleteActions.showDeleteConfirmation(this.context, selectedList);
            return true;
        } else if (item.getItemId() == R.id.action_removeFromQueue) {
            // Only the first file's path is checked. An empty selection or a rejected path posts
            // nothing, yet the item is still reported as handled.
            LocalFile file = CollectionsKt.firstOrNull(selectedList);
            if (file != null &&
                    MediaMapper.isFileSafe(this.context, new File(file.getPath()))) {
                DeleteFilesAction task = new DeleteFilesAction(selectedList);
                // The delete task rides in the dialog event alongside 0.0F and is not run here.
                EventBus.getDefault().post(new ShowRatingDialogEvent(0.0F, task));
            }
            return true;
        }

        return false;
    }
}
