package prirelor.gmmp.multiselect;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

/**
 * The selection mode of a list (a long press starts it): keeps the action mode while it is
 * active, so a page can ask for it and end it.
 */
public abstract class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    private ActionMode actionMode;

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    protected ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(String.valueOf(countChecked(mode)));
    }

    /**
     * The number of rows checked (for the mode's title).
     */
    protected abstract int countChecked(ActionMode mode);

    @Override
    public abstract boolean onActionItemClicked(ActionMode mode, MenuItem item);
}
