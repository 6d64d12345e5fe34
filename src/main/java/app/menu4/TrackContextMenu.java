/*
 * Maps menu actions on selected artists to track queries limited by the MediaFilter given at
 * construction. Track sort settings are read from preferences once per call, before the menu id is
 * known. The positional, add-to-playlist and tag-editor branches each build one query per artist
 * and pass the list on. Delete posts a confirmation dialog whose action is a TrackDeleteAction.
 */
package app.menu4;

import prirelor.gmmp.R;

import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;
import app.event.AlertDialogEvent;
import app.helpers.MediaQueries;
import app.media.AppUtils;
import app.media.Artist;
import app.media3.MediaActions;
import app.text.NameUtils;
import app.prefs.PrefsReader;
import app.tageditor.TagEditorItem;
import app.tracks.TrackDeleteAction;
import app.ui.base.SelectionHost;
import query.FilterMapper;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import org.greenrobot.eventbus.EventBus;
import app.filter.MediaFilter;

public final class TrackContextMenu extends SelectionActionMode<Artist> {
    /**
     * Passed unchanged to every query and to the delete action, so results follow the current
     * filter.
     */
    public final MediaFilter callback;

    public TrackContextMenu(Context context, SelectionHost selectionHost, MediaFilter facetSource) {
        super(R.menu.context_menu_track, context, selectionHost);
        this.callback = facetSource;
    }

    @Override
    public final boolean handleAction(MenuItem menuItem, ArrayList<Artist> selectedItems) {
        int position = getPositionForMenuItem(menuItem);
        // These settings are read for every action, including ones that do not use them. Sort mode
        // defaults to 3 and the modifier to 0.
        Number sortMode = PrefsReader.getNumber(3, "filteredTrackListState_sortMode");
        Boolean isDescending = NameUtils.getBoolean("filteredTrackListState_isDescending", false);
        Number sortModifier = PrefsReader.getNumber(0, "filteredTrackListState_sortModifier");
        int sortModeValue = sortMode.intValue();
        boolean descending = isDescending;
        int sortModifierValue = sortModifier.intValue();
        MediaFilter facet = this.callback;
        Context context = this.context;
        if (position != -1) {
            ArrayList observables = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Artist> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                Artist artist = iterator.next();
                // Each artist's name is logged with the position before its query is added. The
                // list passed to postMediaList keeps selection order.
                MediaActions.logMediaAction(position, artist.name);
                observables.add(MediaQueries.queryPlaylists(artist, context, facet, sortModeValue, descending, sortModifierValue));
            }
            MediaActions.postMediaList(observables, position, sortModeValue);
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_playlist_addtoplaylist) {
            ArrayList observables2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Artist> it = selectedItems.iterator();
            while (it.hasNext()) {
                observables2.add(MediaQueries.queryPlaylists(it.next(), context, facet, sortModeValue, descending, sortModifierValue));
            }
            // The unsubscribed query list is handed to PlaybackHelper.addToPlaylist as is.
            PlaybackHelper.addToPlaylist(observables2);
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_trk_tageditor) {
            TagEditorItem tagEditorItem = new TagEditorItem("genre", R.id.editor_genre, "");
            List wrapped = AppUtils.wrapInList(tagEditorItem);
            ArrayList observables3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            Iterator<Artist> it2 = selectedItems.iterator();
            while (it2.hasNext()) {
                // The tag editor uses the Default query with 24 rather than the saved sort
                // settings.
                observables3.add(MediaQueries.queryPlaylistsDefault(it2.next(), context, facet, 24));
            }
            // With one or no items selected, EmptyList.INSTANCE is passed instead of the single genre field.
            PlaylistActions.showTagEditor(observables3, 3, selectedItems.size() <= 1 ? EmptyList.INSTANCE : wrapped);
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_delete) {
            // TrackDeleteAction gets 2, the selection and the filter. It runs only if the dialog's
            // confirming button is chosen.
            TrackDeleteAction deleteAction = new TrackDeleteAction(2, selectedItems, facet);
            // More than five artists give the generic trash_magic_word. Fewer are turned into text
            // by FilterMapper(10) and joined with ", ", with no truncation since the limit is -1.
            // For example, six artists give the generic text and two give "X, Y".
            String format = selectedItems.size() > 5 
                ? String.format(context.getString(R.string.trash_confirm), context.getString(R.string.trash_magic_word)) 
                : String.format(context.getString(R.string.trash_confirm), CollectionsKt.joinToString(selectedItems, ", ", "", "", -1, "...", (kotlin.jvm.functions.Function1) new FilterMapper(10)));
            EventBus.getDefault().post(new AlertDialogEvent(
                context.getString(R.string.trash_title),
                format,
                context.getString(R.string.trash_title),
                deleteAction,
                context.getString(R.string.cancel),
                null, 96));
            return true;
        }
        // Ids outside the four branches are left to the caller.
        return false;
    }
}
