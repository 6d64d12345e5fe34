/*
 * A track list adapter that marks one selected row and feeds album-art preloading. getItemType
 * returns 1 for selectedPosition and 0 otherwise, so the selected row gets its own holder type.
 * select and clearSelection hand this adapter to SelectionHelper. createItemViewHolder registers
 * each holder's album-art view with the size provider, so preload requests take its measured size.
 * getPreloadItems gives at most one (position, track) pair, and getPreloadRequestBuilder turns
 * such a pair into that track's art request.
 */
package app.gallery2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import app.media.Track2;
import app.player3.ImageLoadListener;
import app.player3.ImageLoadListener.ModeHelper;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import kotlin.reflect.KProperty;
import app.selection.SelectableAdapter;
import app.selection.SelectableAdapter.SelectionHelper;
import app.ui.presenter.MetadataViewHolder;
import app.collections.ArrayUtils;
import app.util6.Pair2;
import app.widgets.ListItem;
import com.bumptech.glide.RequestBuilder;

public final class ImageAdapter extends app.ui.presenter.SelectableAdapter<Track2, TrackViewHolder> implements SelectableAdapter, ImageLoadListener {
	/**
	 * -1 matches no adapter position, so getItemType returns 0 for every row until a selection is
	 * made.
	 */
	public int selectedPosition = -1;
	public final ViewPreloadSizeProvider<Pair2<Integer, Track2>> recycledViews;

	@Override
	public final TrackViewHolder createItemViewHolder(int type, ListItem item, ViewGroup parent) {
		TrackViewHolder holder = TrackViewHolder.Companion.createViewHolder(type, item, parent);
		ImageView albumArt = holder.getAlbumArtView();
		if (albumArt != null) {
			this.recycledViews.setView(albumArt);
		}
		return holder;
	}

	public ImageAdapter(Context context, Lifecycle owner, int layoutId, List<ListItem> items) {
		super(layoutId, context, items, true);
		this.recycledViews = new ViewPreloadSizeProvider<>();
	}

	@Override
	public final int getItemType(int position) {
		byte type;
		if(position == this.selectedPosition) {
			type = 1;
		} else {
			type = 0;
		}

		return type;
	}

	@Override
	public final int getSelectedPosition() {
		return this.selectedPosition;
	}

	@Override
	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public final void select(int position) {
		SelectionHelper.moveSelection(this, position);
	}

	@Override
	public final void clearSelection() {
		SelectionHelper.refreshCurrent(this);
	}

	@Override
	public final ArrayList getPreloadItems(int position) {
		ArrayList items;
		int count = this.getItemCount();
		// An empty list means nothing is preloaded. For example, position 5 with 5 items, a view
		// mode other than plain, or a null track all yield no pair.
		if(count <= 0 || position >= count || !ModeHelper.isPlainMode(this.viewMode)) {
			items = new ArrayList();
		} else {
			Track2 track = this.getItemAt(position);
			if(track != null) {
				items = ArrayUtils.toArrayList(new Pair2[]{new Pair2<>(position, track)});
			} else {
				items = new ArrayList();
			}
		}

		return items;
	}

	@Override
	public final RequestBuilder getPreloadRequestBuilder(Object item) {
		Pair2 pair = (Pair2) item;
		Track2 track = (Track2) pair.second;
		return TrackViewHolder.Companion.loadAlbumArt(this.context, track);
	}
}
