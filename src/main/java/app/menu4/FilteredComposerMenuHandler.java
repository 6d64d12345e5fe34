/*
 * Maps a contextual-menu choice on a selection of Folder items to work. Each folder becomes a
 * genre query narrowed by the shared MediaFilter, and the results go to a media action, the
 * playback queue or the tag editor. The remaining choice instead wraps a TaskHandler in a dialog
 * event. Sort settings are re-read from preferences on every call.
 */
package app.menu4;

import prirelor.gmmp.R;

import android.content.Context;
import android.view.MenuItem;

import settings.AppPreferences;

import app.prefs.PrefsReader;

import app.media.Folder;

import app.functions.MixedActionFunction;
import app.functions.TaskHandler;

import app.media3.MediaActions;

import app.text.NameUtils;

import app.ui.base.SelectionHost;

import app.filter.MediaFilter;

import org.greenrobot.eventbus.EventBus;

import app.event.AlertDialogEvent;

import app.helpers.MediaQueries;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import app.collections.ListUtils;

import app.tageditor.TagEditorItem;

import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FilteredComposerMenuHandler extends SelectionActionMode<Folder> {

    public final MediaFilter actions;

    public FilteredComposerMenuHandler(Context context, SelectionHost host, MediaFilter actions) {
        super(R.menu.fragment_album_details_selection, context, host);
        this.actions = actions;
    }

    @Override
    public boolean handleAction(MenuItem item, ArrayList<Folder> selectedList) {
        int action = getPositionForMenuItem(item);
        MediaFilter actions = this.actions;
        Context context = this.context;

        AppPreferences preferences = AppPreferences.INSTANCE;
        // Reads the same filteredAlbumListState keys as the filtered album and artist handlers, so
        // all three follow one saved sort. Unset keys give 0 and ascending order.
        Number filteredAlbumListState_sortMode =
                PrefsReader.getNumber(0, "filteredAlbumListState_sortMode");
        Boolean filteredAlbumListState_isDescending =
                NameUtils.getBoolean("filteredAlbumListState_isDescending", false);
        Number filteredAlbumListState_sortModifier =
                PrefsReader.getNumber(0, "filteredAlbumListState_sortModifier");

        int sortMode = filteredAlbumListState_sortMode.intValue();
        boolean isSortDescending = filteredAlbumListState_isDescending;
        int listType = filteredAlbumListState_sortModifier.intValue();

        // A position other than -1 is an indexed media action: each folder is logged and queried
        // with the saved sort and list type, then all results are posted together with the action
        // and sort mode.
        if (action != -1) {
            // Presized to the selection's size; the default 10 applies only to non-collections.
            ArrayList queue = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Folder> it = selectedList.iterator();
            while (it.hasNext()) {
                Folder item2 = it.next();
                MediaActions.logMediaAction(action, item2.name);
                queue.add(MediaQueries.queryGenres(item2, context, actions,
                        sortMode, isSortDescending, listType));
            }
            MediaActions.postMediaList(queue, action, sortMode);
            return true;
        } else if (item.getItemId() == R.id.action_add_queue) {
            // Add-to-queue runs the same queryGenres call as the positional branch but logs
            // nothing before handing the list to the playlist helper.
            ArrayList queue2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Folder> it2 = selectedList.iterator();
            while (it2.hasNext()) {
                queue2.add(MediaQueries.queryGenres(it2.next(),
                        context, actions, sortMode, isSortDescending, listType));
            }
            PlaybackHelper.addToPlaylist(queue2);
            return true;
        } else if (item.getItemId() == R.id.action_tag_editor) {
            // The composer and genre fields both start empty; nothing is prefilled from the
            // selection.
            List tagItems = CollectionsKt.listOf(new TagEditorItem[]{
                    new TagEditorItem("composer", R.id.tag_composer,
                            ""),
                    new TagEditorItem("genre", R.id.tag_genre,
                            "")});
            ArrayList queue3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Folder> it3 = selectedList.iterator();
            while (it3.hasNext()) {
                // Tag-editor queries use queryGenresDefault with the constant 24 and ignore the
                // saved sort.
                queue3.add(MediaQueries.queryGenresDefault(it3.next(), context, actions, 24));
            }
            // One or no selected folder passes an empty field list, so the fields reach the editor
            // only for a multi-selection; the mode here is 6.
            PlaylistActions.showTagEditor(queue3, 6, selectedList.size() <= 1 ? EmptyList.INSTANCE : tagItems);
            return true;
        } else if (item.getItemId() != R.id.action_edit_tags) {
            return false;
        } else {
            // The task is only built here, with code 3, and carried by the dialog event; this
            // method does not run it.
            TaskHandler task = new TaskHandler(3, selectedList,
                    actions);
            // Above five folders the message names the composers title. Otherwise the folders,
            // mapped by MixedActionFunction(12), are joined through ListUtils.joinToString.
            EventBus.getDefault().post(new AlertDialogEvent(context.getString(
                    R.string.action_edit_tags),
                    selectedList.size() > 5 ? String.format(context.getString(
                            R.string.msg_rename_file_details), context.getString(R.string.title_composers)) : String.format(
                            context.getString(R.string.msg_rename_file_details), ListUtils
                                    .joinToString(selectedList, null, null, null,
                                            new MixedActionFunction(12), 31)),
                    context.getString(R.string.action_edit_tags),
                    task, context.getString(R.string.msg_dialog_cancel), null, 96));
            return true;
        }
    }
}
