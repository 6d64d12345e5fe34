package app.ui.menu2;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.LocalFile;
import app.media3.MediaActions;
import app.player3.ContextProvider;
import app.views.ButtonHolder;
import app.views.PositionCheckable;
import prirelor.gmmp.R;

/**
 * The base of the track rows of a file list (the playlist details): a row's track is its file; a
 * tap runs the primary action on it, and the row menu plays it, plays it next, enqueues it or
 * shuffles it in (queue actions 0, 1, 2 and 5).
 */
public abstract class TrackRowMenuHandler extends ActionHandler {
    public final ContextProvider provider;

    protected TrackRowMenuHandler(ContextProvider provider) {
        this.provider = provider;
    }

    /** The track of a row: its item when that is a file, else null. */
    public static LocalFile getTrackFromClickable(PositionCheckable holder) {
        Object item = holder != null ? holder.getItem() : null;
        return item instanceof LocalFile ? (LocalFile) item : null;
    }

    /** The queue action of a tap on a row: 0, play now (as the other track rows). */
    public int getPrimaryAction() {
        return 0;
    }

    /**
     * Plays the files of the list from the tapped row on: the rows of items go to the queue and
     * playback starts at the row at position (queue action 4). False without a track, a list or a
     * position.
     */
    public boolean moveTrackToPosition(LocalFile track, List<?> items, Integer position) {
        if (track == null || items == null || position == null) {
            return false;
        }
        List<LocalFile> files = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            Object row = items.get(i);
            if (row instanceof LocalFile) {
                if (i == position) {
                    start = files.size();
                }
                files.add((LocalFile) row);
            }
        }
        if (files.isEmpty()) {
            return false;
        }
        MediaActions.postItemsAction(files, 4, start);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        LocalFile track = buttonHolder != null && buttonHolder.getItem() instanceof LocalFile ? (LocalFile) buttonHolder.getItem() : null;
        if (track == null) {
            return false;
        }
        int action;
        int id = item.getItemId();
        if (id == R.id.menuContextPlay) {
            action = 0;
        } else if (id == R.id.menuContextPlayNext) {
            action = 1;
        } else if (id == R.id.menuContextEnqueue) {
            action = 2;
        } else if (id == R.id.menuContextShuffle) {
            action = 5;
        } else {
            return false;
        }
        MediaActions.postQueueOrder(action, 0, Collections.singletonList(track), false);
        return true;
    }
}
