/*
 * Requests a jump-to list dialog by posting a ShowListDialogEvent with five labels and a
 * DialogSelectionHandler that receives the pick.
 */
package app.action;

import android.content.Context;

import app.actions.ResourceUtils;
import app.event.ShowListDialogEvent;
import app.menu2.SelectionSource;
import app.player3.ContextProvider;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class SortMenuAction implements MediaAction, SelectionSource {
    public final ContextProvider host;

    public SortMenuAction(ContextProvider host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        // The host context is captured now and used later for the callback's database lookup.
        Context context = this.host.getHostContext();
        // List order fixes the positions OpenItemCallback branches on: artist 0, album artist 1,
        // album 2, genre 3, folder 4. Reordering these labels without changing those branches
        // opens the wrong screen.
        ShowListDialogEvent event = new ShowListDialogEvent(ResourceUtils.getString(R.string.jump_to),
                Arrays.asList(new String[]{ResourceUtils.getString(R.string.artist), ResourceUtils.getString(R.string.album_artist),
                        ResourceUtils.getString(R.string.album), ResourceUtils.getString(R.string.genre),
                        ResourceUtils.getString(R.string.folder)}),
                new DialogSelectionHandler(context, this));
        // The dialog is shown by whichever subscriber handles ShowListDialogEvent.
        EventBus.getDefault().post(event);
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.jump_to;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
