/*
 * Turns a menu action on a selection of Playable tracks into app events or background work. Each
 * branch checks one menu id and returns once it has posted its work. Positional entries are
 * checked first, and only ids that no branch knows return false. Delete and rename go ahead only
 * if MediaMapper.isFileSafe passes for the first selected item's path; if it fails, the item is
 * still reported as handled.
 */
package app.menu4;

import prirelor.gmmp.R;

import app.actions.FileDeleteCallback;
import app.actions.MediaMapper;
import app.actions.TrackTagUpdateTask;
import app.event.AlertDialogEvent;
import app.event.ShowRatingDialogEvent;
import app.files.FileEntry;
import app.functions.MiscQueryFunction;
import app.library.CallbackDispatcher;
import app.media.Playable;
import app.media3.MediaActions;
import app.nav.screens.PlaylistAddToPage;
import app.playlistadd.PlaylistAddToSelectedFiles;
import app.ui.base.SelectionHost;

import android.content.Context;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LocalFileContextMenu extends SelectionActionMode<Playable> {
    public LocalFileContextMenu(int menuResId, Context context, SelectionHost selectionHost) {
        super(menuResId, context, selectionHost);
    }

    @Override
    public final boolean handleAction(MenuItem menuItem, ArrayList<Playable> selectedItems) {
        // Any result other than -1 marks a positional entry. It goes to MediaActions.postEvent
        // with the whole selection before any menu id is compared.
        int position = getPositionForMenuItem(menuItem);
        if (position != -1) {
            MediaActions.postEvent(position, null, selectedItems);
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_playlist_addtoplaylist) {
            EventBus eventBus = EventBus.getDefault();
            // For a collection, collectionSizeOrDefault returns its size. Here that is the
            // selection size, used only as the list's initial capacity.
            ArrayList fileEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            for (Playable playable : selectedItems) {
                fileEntries.add(new FileEntry(new File(playable.getPath()), null));
            }
            // The file list is posted sticky before the page event. EventBus keeps it, so a
            // subscriber that registers after PlaylistAddToPage is handled can still receive it.
            eventBus.postSticky(new PlaylistAddToSelectedFiles(fileEntries));
            eventBus.post(new PlaylistAddToPage());
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_trk_tageditor) {
            // The tag update task runs on RxJava's shared single-thread scheduler rather than on
            // the calling thread.
            Schedulers.single().scheduleDirect(new TrackTagUpdateTask(1, selectedItems));
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_delete) {
            Playable playable2 = CollectionsKt.firstOrNull(selectedItems);
            // Only the first item's file is checked, and it stands for the whole selection. If the
            // selection is empty or the check fails, no dialog is posted, but control still
            // reaches the final return true.
            if (playable2 != null && MediaMapper.isFileSafe(this.context, new File(playable2.getPath()))) {
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(selectedItems, 4);
                // With more than five items the message uses a generic word. Otherwise
                // MiscQueryFunction(15) turns each item into text and the results are joined with
                // ", ". A limit of -1 means no truncation, so three items give "A, B, C" and the
                // "..." marker never appears.
                String format = selectedItems.size() > 5 
                    ? String.format(this.context.getString(R.string.trash_confirm), this.context.getString(R.string.trash_word_file)) 
                    : String.format(this.context.getString(R.string.trash_confirm), CollectionsKt.joinToString(selectedItems, ", ", "", "", -1, "...", new MiscQueryFunction(15)));
                EventBus.getDefault().post(new AlertDialogEvent(
                    this.context.getString(R.string.trash_title),
                    format,
                    this.context.getString(R.string.trash_title),
                    callbackDispatcher,
                    this.context.getString(R.string.cancel),
                    null, 96));
                return true;
            }
        } else if (menuItem.getItemId() == R.id.menu_file_rename) {
            Playable playable3 = CollectionsKt.firstOrNull(selectedItems);
            if (playable3 != null && MediaMapper.isFileSafe(this.context, new File(playable3.getPath()))) {
                FileDeleteCallback callback = new FileDeleteCallback(selectedItems);
                EventBus.getDefault().post(new ShowRatingDialogEvent(0.0f, callback));
                return true;
            }
        } else {
            // Only an id unknown to every branch returns false. Delete and rename return true even
            // when their check fails.
            return false;
        }
        return true;
    }
}
