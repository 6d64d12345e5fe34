/*
 * Shows a playlist's rules in a selectable RecyclerView. Rules go to an AsyncListDiffer, which
 * diffs old and new lists with MetadataDiffCallback. The view mode picks the row layout when
 * holders are created. Each bind wraps the rule in a SmartPlaylistInfoItem and has the holder's
 * ListItem format it for the metadata view. The page, items and mode fields are plain getters and
 * setters for PlaylistController.
 */
package app.fennonia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewHelper;
import app.info.view.SmartPlaylistInfoItem;
import app.player3.PlaylistController;
import app.smartplaylist.ConfigElement;
import app.ui.base.RecyclerSelectableAdapter;
import app.widgets.ListItem;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import java.util.List;
import java.util.Map;

/**
 * Row data comes from the differ, not from items; the count, ids and binding all read the differ's
 * current list.
 */
public final class MetadataListAdapter extends RecyclerSelectableAdapter
implements PlaylistController {
	/**
	 * Built with this adapter as its target, so its diff results update this adapter's rows.
	 */
	public final AsyncListDiffer<ConfigElement> differ;
	public int gridSize;
	public List<ListItem> items;
	public int viewMode;

	public MetadataListAdapter(
		final Context context, final List<ListItem> itemsList, final int size) {
		super(context, true);

		// The size argument becomes the view mode that onCreateViewHolder switches on; gridSize,
		// returned as the page, starts at 1.
		this.viewMode = size;
		this.items = itemsList;
		differ = new AsyncListDiffer<ConfigElement>(this, new MetadataDiffCallback());
		gridSize = 1;
	}

	@Override
	public int getItemCount() {
		return differ.getCurrentList().size();
	}

	@Override
	public int getPage() {
		return gridSize;
	}

	@Override
	public List<ListItem> getItems() {
		return items;
	}

	@Override
	public int getSize() {
		return viewMode;
	}

	@Override
	public void setCurrent(int i) {
		viewMode = i;
	}

	@Override
	public void setPage(int i) {
		gridSize = i;
	}

	@Override
	public void setItems(List<ListItem> list) {
		items = list;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each rule's getValue(), the same value MetadataDiffCallback.areItemsTheSame compares.
		return differ.getCurrentList().get(position).getValue();
	}

	@Override
	public int getItemViewType(int position) {
		return PlaylistController.PlaylistHelper.getGlobalIndex(this, 0);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		MetadataViewHolder viewHolder = (MetadataViewHolder) holder;
		// Checked state is applied from the position first, independently of the rule.
		bindChecked(viewHolder, position);

		List<ConfigElement> items = differ.getCurrentList();
		// RecyclerView reuses holders for new positions, so the holder is reset before the new
		// rule is attached.
		viewHolder.recycle();

		ConfigElement item = items.get(position);
		viewHolder.currentRule = items.get(position);

		// The rule is wrapped for display, formatted by the holder's own ListItem with the
		// metadata view's text colors, and the result is set as that view's model.
		SmartPlaylistInfoItem mediaItem = new SmartPlaylistInfoItem(item);

		Map<Integer, Integer> textColor = viewHolder.getMetadataView().getTextColors();
		ListItem textBuilder = viewHolder.textBuilder;
		textBuilder.bind(mediaItem, textColor);
		viewHolder.getMetadataView().setMetadataModel(textBuilder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		// Example: viewMode 1 inflates list_item_view_mode_7, 18 and 19 map to their own layouts,
		// and 0 or any other value, such as 5, gets the default layout.
		int current = viewMode;
		// The item looked up for viewType is passed into the new holder.
		ListItem item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);

		// Item layout depends on the current view mode
		int resId = 0;
		switch (current) {
			case 0:
			default:
				resId = R.layout.list_item_view_mode_default;
				break;
			case 1:
				resId = R.layout.list_item_view_mode_7;
				break;
			case 18:
				resId = R.layout.list_item_view_mode_18;
				break;
			case 19:
				resId = R.layout.list_item_view_mode_19;
				break;
		}

		View layout = ViewHelper.inflateLayout(parent, resId, false);
		final MetadataViewHolder holder = new MetadataViewHolder(layout, item);
		// Click and long-click observers are attached once per created holder, not on every bind.
		bindClickObservers(holder);
		bindLongClickObservers(holder);
		return holder;
	}

	@Override
	public void onViewRecycled(final RecyclerView.ViewHolder holder) {
		final MetadataViewHolder item = (MetadataViewHolder) holder;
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
