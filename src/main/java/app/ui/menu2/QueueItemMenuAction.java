/*
 * Handles rows of a metadata selection list backed by MetadataSelectState. Delete removes the
 * entry at the row's position from the host's metadata store, saves the store and runs the refresh
 * callback. A tap with a pref key opens a list dialog, handled by SelectionDialogCallback, asking
 * whether the item becomes the current model, the landscape model, or both. Without a pref key it
 * posts an ActivityResultEvent carrying the item's string form.
 */
package app.ui.menu2;

import app.actions.ResourceUtils;
import app.collections.ArrayUtils;
import app.util3.DebugLog;
import org.greenrobot.eventbus.EventBus;
import app.event.ActivityResultEvent;
import app.event.ShowListDialogEvent;
import prirelor.gmmp.R;
import app.metadata.MetadataSelectState;
import app.metadata.MetadataStore;
import app.metadata.MetadataViewHolder;
import app.metadata.RefreshListRef;
import app.views.ButtonHolder;
import app.views.PositionCheckable;
import app.widgets.ListItem;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

public final class QueueItemMenuAction extends ActionHandler {
    public final MetadataSelectState host;
    public final RefreshListRef callback;

    public QueueItemMenuAction(MetadataSelectState selectState, RefreshListRef refreshListRef) {
        super();
        this.host = selectState;
        this.callback = refreshListRef;
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder buttonHolder, MenuItem item) {
        PositionCheckable holder = buttonHolder instanceof MetadataViewHolder ? (MetadataViewHolder) buttonHolder : null;

        if (holder != null && item.getItemId() == R.id.action_queue_delete) {
            int position = holder.getItemPosition().intValue();
            MetadataStore metadata = host.getMetadataFile();
            // An out-of-range position is caught and logged. The store is still saved and the
            // callback still runs afterwards.
            try {
                metadata.items.remove(position);
            } catch (Throwable e) {
                DebugLog.error("safeRun", e.getMessage(), e);
            }
            metadata.save();
            callback.invoke();
        }

        // Returns false in every case, including after a delete.
        return false;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable positionCheckable) {
        MetadataViewHolder holder = (positionCheckable instanceof MetadataViewHolder) ? (MetadataViewHolder) positionCheckable : null;
        ListItem metadata = (holder != null ? holder.getLastMetadata() : null);
        if (metadata == null) {
            // A row without metadata is treated as handled and nothing is posted.
            return true;
        }

        // The three labels are listed in the order SelectionDialogCallback's index checks expect:
        // 0 for the first, 1 for the second, 2 for both.
        if (host.getHasPrefKey()) {
            ShowListDialogEvent request = new ShowListDialogEvent(
                ResourceUtils.getString(R.string.content_preselect_select_as),
                ArrayUtils.asList(new String[]{
                    ResourceUtils.getString(R.string.item_property),
                    ResourceUtils.getString(R.string.classifier_landscape),
                    ResourceUtils.getString(R.string.both)
                }),
                new SelectionDialogCallback(this, metadata)
            );
            EventBus.getDefault().post(request);
            return true;
        }

        EventBus bus = EventBus.getDefault();
        Intent intent = new Intent();
        // The item is sent as its toString text under the metadataSelectModel extra.
        intent.putExtra("metadataSelectModel", metadata.toString());
        bus.post(new ActivityResultEvent(0, -1, intent));
        return true;
    }
}
