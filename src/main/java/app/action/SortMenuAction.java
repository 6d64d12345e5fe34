package app.action;

import android.content.Context;

import app.actions.ResourceUtils;
import app.event.ShowListDialogEvent;
import app.menu2.SelectionSource;
import app.player3.ContextProvider;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public final class SortMenuAction implements MediaAction, SelectionSource {
    public final ContextProvider host;

    public SortMenuAction(ContextProvider host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        Context context = this.host.getHostContext();
        // Entry order is the index order that OpenItemCallback switches on, so reordering this
        // list changes which screen each entry opens. The title shares its string id with
        // getSelectedIndex.
        ShowListDialogEvent event = new ShowListDialogEvent(ResourceUtils.getString(2131886529),
                Arrays.asList(new String[]{ResourceUtils.getString(2131886169), ResourceUtils.getString(2131886149),
                        ResourceUtils.getString(2131886147), ResourceUtils.getString(2131886473),
                        ResourceUtils.getString(2131886465)}),
                new DialogSelectionHandler(context, this));
        // The dialog is shown by whichever subscriber handles ShowListDialogEvent.
        EventBus.getDefault().post(event);
    }

    @Override
    public final int getSelectedIndex() {
        return 2131886529;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
