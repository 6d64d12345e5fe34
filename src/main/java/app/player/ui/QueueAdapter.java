/*
 * Paged RecyclerView adapter for the play queue that can interleave section headers with tracks.
 * When sectioned, positions are translated through SectionedGridAdapter.SectionHelper between
 * adapter positions, which include headers, and the section indexes used for tracks and the
 * current-track marker; when unsectioned, the two coincide. Headers use their own view type and
 * are built as NativeAdViewHolder, while tracks get QueueTrackViewHolder with a layout taken from
 * the view mode. The adapter also keeps the current track marked across drag moves and feeds
 * Glide's ListPreloader with track artwork.
 */
package app.player.ui;

import com.bumptech.glide.util.ViewPreloadSizeProvider;
import app.collections.ArrayUtils;
import app.header.HeaderAdapter;
import androidx.paging.PagedList;
import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.helpers.ViewHelper;
import app.info.view.PlaceholderInfoItem;
import app.media.Track;
import app.player3.PlaylistController;
import queue.QueueTrackViewHolder;
import app.preferences.ViewModeTables;
import com.bumptech.glide.ListPreloader;
import app.rx.subjects.LatestValueSubject;
import app.selection.SelectableAdapter;
import app.ui.base.PagedSelectableAdapter;
import app.ui.presenter.MetadataViewHolder;
import app.util.IntPair;
import app.util6.Pair2;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.RequestBuilder;

public final class QueueAdapter
	extends PagedSelectableAdapter
	implements HeaderAdapter, SelectableAdapter, ListPreloader.PreloadModelProvider, sections.SectionFormatter, SectionedGridAdapter {
	/**
	 * Current view mode: getSize returns it, the header view type is derived from it, and its last
	 * two digits pick the track layout.
	 */
	public int viewMode;
	// Active dataset
	public List<ListItem> items;
	/**
	 * Section index of the current track, starting at -1; getItemViewType gives that index its own
	 * view type, and swapItems keeps it on the same track.
	 */
	public int currentPosition;
	/**
	 * Page number exposed through getPage and setPage, starting at 1.
	 */
	public int defaultGroup;

	public final LatestValueSubject<RecyclerView.ViewHolder> viewHolders;
	public final ViewPreloadSizeProvider<Pair2<Integer, Track>> itemDetails;
	/**
	 * Pending selection range, cleared whenever a new paged list is set up.
	 */
	public IntPair<Integer, Integer> pendingMove;
	public SpanLayout dragController;
	/**
	 * Set by setSectioned; when true, counts, lookups and change notifications go through
	 * section-aware position mapping.
	 */
	public boolean reorderEnabled;

	public QueueAdapter(Context context, List items, int viewMode) {
		super(context, new SongDiffCallback(), true);

		this.viewMode = viewMode;
		this.items = items;
		this.currentPosition = -1;
		this.defaultGroup = 1;

		viewHolders = new LatestValueSubject<>();
		itemDetails = new ViewPreloadSizeProvider<>();
	}

	@Override
	public final void setSectioned(boolean sectioned) {
		reorderEnabled = sectioned;
	}

	@Override
	public final boolean isSectioned() {
		return reorderEnabled;
	}

	@Override
	public final LatestValueSubject<RecyclerView.ViewHolder> getPendingCallbacks() {
		return viewHolders;
	}

	@Override
	public final void setSelectionRange(IntPair<Integer, Integer> pendingMove) {
		this.pendingMove = pendingMove;
	}

	@Override
	public final IntPair<Integer, Integer> getSelectionRange() {
		return pendingMove;
	}

	@Override
	public final void setupFrom(PagedList device) {
		// The pending range refers to the old list, so it is cleared before the base class takes
		// the new one.
		setSelectionRange(null);
		super.setupFrom(device);
	}

	@Override
	public final int indexOf(String sectionName) {
		// Inverse of getSectionName: "3" gives section 2. A non-numeric label throws
		// NumberFormatException.
		return Integer.parseInt(sectionName) - 1;
	}

	@Override
	public final void setSpanLayout(SpanLayout layout) {
		dragController = layout;
	}

	@Override
	public final SpanLayout getLayout() {
		return dragController;
	}

	@Override
	public final int getSelectedPosition() {
		return currentPosition;
	}

	@Override
	public final void setSelectedPosition(int position) {
		currentPosition = position;
	}

	@Override
	public final int getPage() {
		return defaultGroup;
	}

	@Override
	public final void setPage(int group) {
		defaultGroup = group;
	}

	@Override
	public final void setCurrent(int viewMode) {
		this.viewMode = viewMode;
	}

	@Override
	public final int getSize() {
		return viewMode;
	}

	@Override
	public final List<ListItem> getItems() {
		return items;
	}

	@Override
	public final void setItems(List<ListItem> items) {
		this.items = items;
	}

	@Override
	public final void select(int position) {
		SelectableAdapter.SelectionHelper.moveSelection(this, position);
	}

	@Override
	public final void clearSelection() {
		SelectableAdapter.SelectionHelper.refreshCurrent(this);
	}

	@Override
	public final int getColumnCount(int position) {
		return SectionedGridAdapter.SectionHelper.getPositionOffset(this, position);
	}

	@Override
	public final int getRowStart(int position) {
		// Needs a SpanLayout set through setSpanLayout first; getItemId calls this for headers.
		return getLayout().getRowIndex(position);
	}

	@Override public final void onInserted(int startSection, int endSection) {
		if (reorderEnabled) {
			// Sectioned mode converts the section range into an adapter position and a size that
			// counts the headers in between; unsectioned mode passes the arguments straight
			// through.
			int healPosition = SectionedGridAdapter.SectionHelper.getPositionOffset(this, startSection);
			int totalInserted = SectionedGridAdapter.SectionHelper.getRangeSize(this, startSection, endSection);
			notifyItemRangeInserted(healPosition, totalInserted);
		}
		else {
			notifyItemRangeInserted(startSection, endSection);
		}
	}

	@Override public final void onRemoved(int startSection, int endSection) {
		if (reorderEnabled) {
			// Same translation as onInserted, applied to a removal.
			int healPosition = SectionedGridAdapter.SectionHelper.getPositionOffset(this, startSection);
			int totalRemoved = SectionedGridAdapter.SectionHelper.getRangeSize(this, startSection, endSection);
			notifyItemRangeRemoved(healPosition, totalRemoved);
		}
		else {
			notifyItemRangeRemoved(startSection, endSection);
		}

	}

	@Override public final void onMoved(int fromPosition, int toPosition) {
		if (reorderEnabled) {
			// Both ends are mapped to adapter positions separately.
			int healFromPosition = SectionedGridAdapter.SectionHelper.getPositionOffset(this, fromPosition);
			int healToPosition = SectionedGridAdapter.SectionHelper.getPositionOffset(this, toPosition);
			notifyItemMoved(healFromPosition, healToPosition);
		}
		else {
			notifyItemMoved(fromPosition, toPosition);
		}
	}

	@Override public final void onChanged(int startSection, int endSection, Object payload) {
		if (reorderEnabled) {
			int positionOffset = SectionedGridAdapter.SectionHelper.getPositionOffset(this, startSection);
			int rangeSize = SectionedGridAdapter.SectionHelper.getRangeSize(this, startSection, endSection);
			notifyItemRangeChanged(positionOffset, rangeSize, payload);
		}
		else {
			notifyItemRangeChanged(startSection, endSection, payload);
		}
	}

	@Override
	public final void swapItems(int fromPosition, int toPosition) {
		HeaderAdapter.HeaderHelper.moveItem(this, fromPosition, toPosition);
		int fromIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, fromPosition);
		int toIndex = SectionedGridAdapter.SectionHelper.getSectionIndex(this, toPosition);
		// Keep the current track selected while items are moved around it
		int current = currentPosition;
		// Example with the current track at index 5: moving index 7 to 5 pushes it down to 6,
		// moving 3 to 5 pulls it up to 4, and moving 5 itself to 8 makes the current index 8.
		if (toIndex == current) {
			if (fromIndex > toIndex) {
				current++;
			} else {
				current--;
			}
			currentPosition = current;
		} else if (fromIndex == current) {
			currentPosition = toIndex;
		}
		// Notifies with the raw adapter positions, not the section indexes used above.
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public final ArrayList getPreloadItems(int headerPosition) {
		int itemCount = this.getItemCount();
		// Preloading happens only in the view mode accepted by isModeOne and only for in-range
		// positions; each call yields at most one position-and-track pair, which
		// getPreloadRequestBuilder later unpacks.
		if (itemCount > 0 && headerPosition < itemCount && ViewModeTables.isModeOne(this.viewMode)) {
			int dragPosition = HeaderAdapter.HeaderHelper.resolvePosition(this, headerPosition);
			Track track = this.getSong(dragPosition);
			if (track != null) {
				return ArrayUtils.arrayListOf(new Pair2[]{new Pair2<>(dragPosition, track)});
			}
			return new ArrayList<>();
		}
		return new ArrayList<>();
	}

	@Override
	public final String getSectionName(int sectionId) {
		// Section labels are one-based, so section 0 is shown as 1; indexOf reverses this.
		return String.valueOf(sectionId + 1);
	}

	public final Track getSong(int position) {
		// Headers have no track, so null comes back for them; in sectioned mode a track position
		// is first turned into its section index before the paged lookup.
		if (reorderEnabled)
		{
			if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
				return null;
			}
			else {
				position = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
			}
		}
		return (Track) getEntry(position);
	}

	@Override
	public final int getItemViewType(int position) {
		// Headers get their own view type, offset from the view mode
		if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
			// onCreateViewHolder tests for exactly this value. Track types come from
			// PlaylistHelper with a flag of 1 for the current track and 0 otherwise.
			return viewMode + 1000000;
		}
		return PlaylistController.PlaylistHelper.getGlobalIndex(
			this,
			SectionedGridAdapter.SectionHelper.getSectionIndex(this, position) == currentPosition ? 1 : 0
		);
	}

	@Override
	public final long getItemId(int position) {
		if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
			// Header ids are -1000000 minus the row index, so row 3 gives -1000003.
			return -1000000L - getRowStart(position);
		}
		else {
			Track track = getSong(HeaderAdapter.HeaderHelper.resolvePosition(this, position));
			long ix;
			if (track != null) {
				ix = track.fileOffset;
			} else {
				// A position without a track gets its negated position as id, so position 4 gives
				// -4.
				ix = -(long) position;
			}

			return ix;
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int viewMode = this.viewMode;
		if (viewType != 1000000 + viewMode) {
			// The view type is turned back into the list item model that the track holder binds
			// against.
			ListItem item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
			// Only the last two digits of the view mode choose the layout, so mode 103 uses the
			// same layout as mode 3.
			int layoutId = ViewModeTables.getTertiaryResId(viewMode % 100);
			QueueTrackViewHolder viewHolder = new QueueTrackViewHolder(ViewHelper.inflateLayout(parent, layoutId, false), item);
			bindClickObservers(viewHolder);
			bindLongClickObservers(viewHolder);
			// Only the mode accepted by isModeThree gets a drag handle bound.
			if (ViewModeTables.isModeThree(this.viewMode)) {
				HeaderAdapter.HeaderHelper.bindDragHandle(this, viewHolder);
			}

			return viewHolder;
		} else {
			int count = super.getItemCount();
			// The header type builds a native ad holder from the view mode and the base class item
			// count.
			NativeAdViewHolder viewHolder = NativeAdViewHolder.NativeAdViewHolderFactory.create(viewMode, parent, count);
	        viewHolder.bindViews(this.context);
			return viewHolder;
		}
	}

	@Override
	public final int getItemCount() {
		int existing = super.getItemCount();

		// Not sectioned, use the regular count
		if (!reorderEnabled) return existing;

		// Sectioned mode returns the raw count after mapping it through getAdjustedPosition.
		return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, existing);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MetadataViewHolder metadataHolder = (MetadataViewHolder) holder;
		Context context = this.context;

		// Section header
		if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
			// Headers carry no selected position, and among them only ad holders load content.
			metadataHolder.selectedPosition = null;

			if (metadataHolder instanceof NativeAdViewHolder) {
	            NativeAdViewHolder ad = (NativeAdViewHolder) metadataHolder;
	            ad.loadAd(context);
	        }
			return;
		}

		int index = HeaderAdapter.HeaderHelper.resolvePosition(this, position);
		// In sectioned mode the resolved index can still land on a header, so it is resolved a
		// second time.
		if (reorderEnabled && SectionedGridAdapter.SectionHelper.isHeader(this, index)) {
			index = HeaderAdapter.HeaderHelper.resolvePosition(this, index);
		}
		int sectionPosition = SectionedGridAdapter.SectionHelper.getSectionIndex(this, index);
		Track item = getSong(index);

		if (item != null) {
			bindChecked(metadataHolder, index);
			metadataHolder.bind(context, item);
		}
		else if (metadataHolder instanceof QueueTrackViewHolder) {
			QueueTrackViewHolder old = (QueueTrackViewHolder) metadataHolder;

			old.clear();
			String playerNumber = String.valueOf(position + 1);
			PlaceholderInfoItem placeholderInfoItem = new PlaceholderInfoItem(playerNumber);
			Map<Integer, Integer> textColors = old.getMetadataView().getTextColors();
			ListItem model = old.model;
			model.bind(placeholderInfoItem, textColors);

			old.getMetadataView().setMetadataModel(model);
		}

		// Set after binding in both branches, using the section index computed before the track
		// lookup.
		metadataHolder.selectedPosition = sectionPosition;
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder holder) {
	}

	@Override
	public final RequestBuilder getPreloadRequestBuilder(Object item) {
		// Items come from getPreloadItems, so each one is a pair of position and track.
		Pair2 pair = (Pair2) item;
		Track track = (Track) pair.second;
		return QueueTrackViewHolder.Companion.createArtRequest(this.context, track);
	}
}
