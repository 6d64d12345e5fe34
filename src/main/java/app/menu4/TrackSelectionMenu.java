/*
 * Maps positional and add-to-playlist actions on selected songs to per-song track queries under
 * the MediaFilter given at construction. It inflates the same menu as the artist track menu, but
 * only these two cases are handled, so tag-editor and delete ids return false here. The sort
 * preferences come from the "filteredTrackListState" keys, read once per call.
 */
package app.menu4;

import prirelor.gmmp.R;

import app.actions.PlaybackHelper;
import app.helpers.MediaQueries;
import app.media.Song;
import app.media3.MediaActions;
import app.text.NameUtils;
import app.prefs.PrefsReader;
import app.ui.base.SelectionHost;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import app.filter.MediaFilter;

public final class TrackSelectionMenu extends SelectionActionMode<Song> {
    public final MediaFilter callback;

    public TrackSelectionMenu(Context context, SelectionHost selectionHost, MediaFilter facetSource) {
        super(R.menu.context_menu_track, context, selectionHost);
        this.callback = facetSource;
    }

    @Override
    public final boolean handleAction(MenuItem menuItem, ArrayList<Song> selectedItems) {
        int position = getPositionForMenuItem(menuItem);
        // Sort mode defaults to 3 and the modifier to 0. Descending order is read through
        // NameUtils.getBoolean with false as the default.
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
            for (Song item : selectedItems) {
                // Each song's name is logged with the position. Its query is then added in
                // selection order, and the same sort mode goes to postMediaList.
                MediaActions.logMediaAction(position, item.getName());
                observables.add(MediaQueries.queryItems(item, context, facet, sortModeValue, descending, sortModifierValue));
            }
            MediaActions.postMediaList(observables, position, sortModeValue);
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_playlist_addtoplaylist) {
            ArrayList observables2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
            for (Song item2 : selectedItems) {
                observables2.add(MediaQueries.queryItems(item2, context, facet, sortModeValue, descending, sortModifierValue));
            }
            // The same query list as the positional branch, minus the logging, is handed to
            // PlaybackHelper.addToPlaylist.
            PlaybackHelper.addToPlaylist(observables2);
            return true;
        }
        // False lets the caller handle every other menu id.
        return false;
    }
}
