/*
 * Turns a contextual-menu choice on a selection of Release items into work. Each release becomes a
 * track query narrowed by the shared MediaFilter, and the results go to a media action, the
 * playback queue or the tag editor. The remaining choice instead wraps a task in a dialog event.
 * Sort settings are re-read from preferences on every call, so a changed setting applies to the
 * next action.
 */
package app.menu4;

import prirelor.gmmp.R;

import android.content.Context;
import android.view.MenuItem;

import settings.AppPreferences;

import app.media.Release;

import app.functions.ValueMapperFunction;

import app.media3.MediaActions;

import app.lambda.AlbumTagLambda;

import app.ui.base.SelectionHost;

import app.filter.MediaFilter;

import org.greenrobot.eventbus.EventBus;

import app.event.AlertDialogEvent;

import app.helpers.MediaQueries;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import app.tageditor.TagEditorItem;

import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AlbumMenuHandler extends SelectionActionMode<Release> {

    public final MediaFilter actions;

    public AlbumMenuHandler(Context context, SelectionHost host, MediaFilter actions) {
        super(R.menu.fragment_album_details_selection, context, host);
        this.actions = actions;
    }

    @Override
    public boolean handleAction(MenuItem item, ArrayList<Release> selectedList) {
        int action = getPositionForMenuItem(item);
        // Unset keys fall back to sort mode 4, ascending.
        int sortMode = AppPreferences.getPreferences().getInt("albumDetailsState_sortMode", 4);
        boolean isSortDescending = AppPreferences.getPreferences().getBoolean("albumDetailsState_isDescending", false);
        MediaFilter actions = this.actions;
        Context context = this.context;

        // Any position other than -1 is an indexed media action: each release is logged and
        // queried with the saved sort, then all per-release results are posted at once with the
        // action and sort mode.
        if (action != -1) {
            // Presized to the selection's size; the 10 is used only for non-collections.
            ArrayList queue = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Release> it = selectedList.iterator();
            while (it.hasNext()) {
                Release item2 = it.next();
                MediaActions.logMediaAction(action, item2.name);
                queue.add(MediaQueries.queryTracks(item2, context,
                        actions, sortMode, isSortDescending));
            }
            MediaActions.postMediaList(queue, action, sortMode);
            return true;
        } else if (item.getItemId() == R.id.action_add_queue) {
            // Add-to-queue uses queryTracksDefault with the saved sort and the constant 16, and
            // logs nothing.
            ArrayList queue2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Release> it2 = selectedList.iterator();
            while (it2.hasNext()) {
                queue2.add(MediaQueries.queryTracksDefault(sortMode,
                        16, it2.next(), actions, context, isSortDescending));
            }
            PlaybackHelper.addToPlaylist(queue2);
            return true;
        } else if (item.getItemId() == R.id.action_tag_editor) {
            // Artist names pass through a set, so the album-artist field is prefilled only when
            // every selected release shares one artist. Three releases by one artist leave one
            // entry and fill the field; two different artists leave it empty.
            ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Release> it3 = selectedList.iterator();
            while (it3.hasNext()) {
                names.add(it3.next().artistName);
            }
            ArrayList artists = new java.util.ArrayList(CollectionsKt.toSet(names));
            List tagItems = CollectionsKt.listOf(new TagEditorItem[]{
                    new TagEditorItem("artist", R.id.tag_artist,
                            ""),
                    new TagEditorItem("albumArtist", R.id.tag_album_artist,
                            artists.size() == 1 ? (String) artists.get(0) : ""),
                    new TagEditorItem("album", R.id.tag_album,
                            ""),
                    new TagEditorItem("genre", R.id.tag_genre,
                            ""),
                    new TagEditorItem("year", R.id.tag_year,
                            "")});
            // Tag-editor queries ignore the saved preferences and always use sort mode 5,
            // ascending, with the constant 24.
            ArrayList queue3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedList, 10));
            Iterator<Release> it4 = selectedList.iterator();
            while (it4.hasNext()) {
                queue3.add(MediaQueries.queryTracksDefault(5,
                        24, it4.next(), actions, context, false));
            }
            // With one or no release selected an empty field list is passed, so the prefilled
            // fields reach the editor only for a multi-selection.
            PlaylistActions.showTagEditor(queue3, 0, selectedList.size() <= 1 ? EmptyList.INSTANCE : tagItems);
            return true;
        } else if (item.getItemId() != R.id.action_edit_tags) {
            return false;
        } else {
            // The task is only built here and carried by the dialog event; this method does not
            // run it.
            AlbumTagLambda task = new AlbumTagLambda(2, selectedList,
                    actions);
            // More than five releases put the albums title in the message instead of a list.
            // Otherwise the releases, mapped by ValueMapperFunction, are joined with ", " and
            // limit -1, which Kotlin's joinToString treats as no limit.
            EventBus.getDefault().post(new AlertDialogEvent(context.getString(
                    R.string.action_edit_tags),
                    selectedList.size() > 5 ? String.format(context.getString(
                            R.string.msg_rename_file_details), context.getString(R.string.title_albums)) : String.format(
                            context.getString(R.string.msg_rename_file_details), CollectionsKt.joinToString(selectedList, ", ", "", "", -1, "...", new ValueMapperFunction(10))),
                    context.getString(R.string.action_edit_tags),
                    task, context.getString(
                            R.string.msg_dialog_cancel), null, 96));
            return true;
        }
    }

}
