/*
 * Handles actions on rows of a metadata creator list whose models live in the shared host state.
 * Delete removes the matching models from host.models and then invokes the refresh callback. Edit
 * and a plain tap both post a MetadataLineDialogEvent on the default EventBus. That event is
 * tagged with host.dialogTag and carries a MixedActionFunction bound to this handler and the row's
 * model.
 */
package app.ui.menu2;

import kotlin.collections.CollectionsKt;
import org.greenrobot.eventbus.EventBus;
import app.event.TextHolder;
import app.event.MetadataLineDialogEvent;
import prirelor.gmmp.R;
import app.metadata2.MetadataCreatorModel;
import app.metadata2.MetadataCreatorState;
import metadatacreator.MetadataCreatorViewHolder;
import app.metadata2.RefreshFunction;
import app.player.MixedActionFunction;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

public final class MediaItemMenuAction extends ActionHandler {
    public final MetadataCreatorState host;
    public final RefreshFunction callback;

    public MediaItemMenuAction(MetadataCreatorState host, RefreshFunction callback) {
        super();
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        MetadataCreatorViewHolder holder = buttonHolder instanceof MetadataCreatorViewHolder ? (MetadataCreatorViewHolder) buttonHolder : null;
        MetadataCreatorModel metadata = (holder != null ? holder.model : null);
        if (metadata == null) {
            return false;
        }

        if (item.getItemId() == R.id.action_queue_delete) {
            // Removal uses a predicate built from the tapped model. The callback runs only after
            // removal, so it sees the shortened list.
            CollectionsKt.removeAll(this.host.models, (kotlin.jvm.functions.Function1) new app.functions.ActionHandler(metadata, 3));
            callback.invoke();
        } else if (item.getItemId() == R.id.action_queue_edit) {
            TextHolder request = new MetadataLineDialogEvent(metadata, (kotlin.jvm.functions.Function1) new MixedActionFunction(4, this, metadata));
            EventBus bus = EventBus.getDefault();
            // The text field is set before posting, so subscribers receive the host's dialog tag
            // with the event.
            request.text = host.dialogTag;
            bus.post(request);
        }

        // Both handled ids still return false, the same as an unmatched id.
        return false;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable positionCheckable) {
        MetadataCreatorViewHolder holder = (positionCheckable instanceof MetadataCreatorViewHolder) ? (MetadataCreatorViewHolder) positionCheckable : null;
        MetadataCreatorModel metadata = (holder != null ? holder.model : null);
        if (metadata == null) {
            // A tap on a row with no model is reported as handled, even though nothing is posted.
            return true;
        }

        TextHolder request = new MetadataLineDialogEvent(metadata, (kotlin.jvm.functions.Function1) new MixedActionFunction(4, this, metadata));
        EventBus bus = EventBus.getDefault();
        request.text = host.dialogTag;
        bus.post(request);
        return true;
    }
}
