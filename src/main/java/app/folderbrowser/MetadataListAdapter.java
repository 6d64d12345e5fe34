/*
 * Adapter whose even positions show a LocalFile's metadata through a MetadataTextView, while odd
 * positions use a second row layout and get no data bound. The rows list and the shared ListItem
 * model are public fields that must be set before the list asks for items, because getItemCount
 * reads rows directly. Each holder receives the same metadataModel when it is created. Changes
 * reported through onInserted, onChanged and onMoved pass straight through as RecyclerView
 * notifications with unchanged positions.
 */
package app.folderbrowser;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.files.LocalFile;
import app.helpers.ViewHelper;
import app.info.view.SmartPlaylistInfoItem;
import app.ui.base.RecyclerSelectableAdapter;
import app.widgets.ListItem;
import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.MetadataTextView;

import java.util.List;
import java.util.Map;

public final class MetadataListAdapter extends RecyclerSelectableAdapter {
    public List<? extends LocalFile> rows;
    public ListItem metadataModel;

    @Override
    public final int getItemViewType(int position) {
        // Parity alone picks the type: position 3 gives type 1 and the second layout, while
        // position 4 gives type 0.
        return position % 2 == 1 ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MetadataViewHolder holder = (MetadataViewHolder) viewHolder;
        // An even row first drops its old binding, then stores its file on the holder and pushes a
        // SmartPlaylistInfoItem built from that file, with the view's text colors, into the
        // holder's model.
        if (position % 2 != 1) {
            List<? extends LocalFile> rows = this.rows;
            holder.recycle();
            LocalFile localFile = holder.currentTrack = rows.get(position);
            SmartPlaylistInfoItem infoItem = new SmartPlaylistInfoItem(localFile);
            Object property = holder.getMetadataView();
            MetadataTextView view = (MetadataTextView) property;
            // A row layout without a metadata view keeps the new current track but shows nothing
            // for it.
            if (view != null) {
                Map<Integer, Integer> metadataTextColors = view.getMetadataTextColors();
                ListItem model = holder.getListener();
                model.bind(infoItem, metadataTextColors);
                view.setMetadataModel(model);
            }
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ListItem listItem = this.metadataModel;
        // Only type-0 holders are hooked to the click observers, so odd rows never report clicks
        // through this adapter.
        if (i == 0) {
            MetadataViewHolder holder = new MetadataViewHolder(ViewHelper.inflateLayout(viewGroup, R.layout.folder_quick_nav_item_1, false), listItem);
            bindClickObservers(holder);
            return holder;
        }
        return new MetadataViewHolder(ViewHelper.inflateLayout(viewGroup, R.layout.folder_quick_nav_item_2, false), listItem);
    }

    public MetadataListAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    public final int getItemCount() {
        return this.rows.size();
    }

    @Override
    public final long getItemId(int position) {
        // Odd rows use their position as their id, and even rows use the hash of their file's
        // path.
        if (position % 2 == 1) {
            return position;
        }
        return this.rows.get(position).getPath().hashCode();
    }

    // The rows' changes, as the list shows them one to one.
    @Override
    public final void onInserted(int position, int count) {
        notifyItemRangeInserted(position, count);
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        notifyItemRangeChanged(position, count, payload);
    }

    @Override
    public final void onMoved(int from, int to) {
        notifyItemMoved(from, to);
    }
}
