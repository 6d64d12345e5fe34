/*
 * Kotlin Function3 invoked with a MaterialDialog, the chosen index and its label when the user
 * picks from QueueItemMenuAction's list dialog. It writes the captured item into the owner's
 * MetadataSelectState according to the index, then announces the change.
 */
package app.ui.menu2;

import org.greenrobot.eventbus.EventBus;
import events.SelectionChangedEvent;
import kotlin.jvm.functions.Function3;
import app.metadata.MetadataSelectState;
import kotlin.reflect.KProperty;
import kotlin.Unit;
import app.widgets.ListItem;

import com.afollestad.materialdialogs.MaterialDialog;

public final class SelectionDialogCallback implements Function3 {
    public final QueueItemMenuAction owner;
    public final ListItem item;

    public SelectionDialogCallback(QueueItemMenuAction itemMenuAction, ListItem item) {
        super();
        this.owner = itemMenuAction;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3) {
        MaterialDialog dialog = (MaterialDialog) obj1;
        int index = (Integer) obj2;
        CharSequence charSequence = (CharSequence) obj3;

        ListItem item = this.item;
        QueueItemMenuAction menu = owner;
        // Index 0 sets the current model, 1 sets the landscape model and 2 sets both, so 2 passes
        // both checks. Any other index sets nothing.
        if (index == 0 || index == 2) {
            MetadataSelectState state = menu.host;
            state.setCurrentMetadataModel(item);
        }
        if (index == 1 || index == 2) {
            menu.host.setCurrentLandscapeMetadataModel(item);
        }

        // The SelectionChangedEvent is posted for every index, even one that changed nothing.
        EventBus.getDefault().post(new SelectionChangedEvent());

        return Unit.INSTANCE;
    }
}
