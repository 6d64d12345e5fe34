/*
 * Runs the selection action mode of the browser list. It inflates the limited context menu with
 * add to playlist hidden and counts the checked rows from the list. On an action it collects the
 * checked rows that are files rather than folders and hands them to the music service to play,
 * play next or enqueue, then closes the mode.
 */
package prirelor.gmmp.fragments;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import prirelor.gmmp.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.multiselect.MultiChoiceListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The selection mode of the folder browser: the files checked are played, played next or
 * queued.
 */
class BrowserMultiChoiceListener extends MultiChoiceListener {
    private final BrowserFragment fragment;

    BrowserMultiChoiceListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        mode.getMenuInflater().inflate(R.menu.contextmenu_limited, menu);
        MenuItem addToPlaylist = menu.findItem(R.id.contextmenu_add_to_playlist);
        if (addToPlaylist != null) {
            // The item may be absent from the inflated menu, hence the null check before hiding
            // it.
            addToPlaylist.setVisible(false);
        }
        return true;
    }

    @Override
    protected int countChecked(ActionMode mode) {
        return fragment.getListView().getCheckedItemCount();
    }

    private ArrayList<File> getCheckedFiles() {
        ArrayList<File> files = new ArrayList<>();
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // With no adapter or no checked positions, an empty list is returned.
        if (adapter == null || checked == null) {
            return files;
        }
        // The sparse array can also hold positions with the value false, so each value is tested
        // before its row is used.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                Object item = adapter.getItem(checked.keyAt(i));
                // Rows whose item is not a File, or is a folder, are skipped.
                if (item instanceof File && ((File) item).isFile()) {
                    files.add((File) item);
                }
            }
        }
        return files;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        MusicService service = PageService.of(fragment);
        ArrayList<File> files = getCheckedFiles();
        // With no service or no files the mode just closes, and the click still counts as handled.
        if (service == null || files.isEmpty()) {
            mode.finish();
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.contextmenu_play) {
            service.play(files);
        } else if (id == R.id.contextmenu_play_next || id == R.id.contextmenu_enqueue_first) {
            service.playNext(files);
        } else if (id == R.id.contextmenu_enqueue || id == R.id.contextmenu_enqueue_last) {
            service.enqueue(files);
        } else {
            // Any other item is reported as not handled, and the mode stays open.
            return false;
        }
        mode.finish();
        return true;
    }
}
