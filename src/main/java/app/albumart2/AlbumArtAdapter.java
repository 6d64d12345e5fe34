/*
 * Adapts a list of album art entries for a selectable section list. It uses one item type for
 * every row and picks a carousel or normal holder layout from the mode. Each holder receives the
 * same Release given at construction.
 */
package app.albumart2;

import prirelor.gmmp.R;
import app.helpers.ViewHelper;
import app.list.SelectableSectionAdapter;
import app.media.AlbumArt;
import app.media.Release;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public final class AlbumArtAdapter extends SelectableSectionAdapter<AlbumArt, AlbumArtViewHolder> {
	public final Release sourceSelector;

	public AlbumArtAdapter(Context context, int mode, List<ListItem> items, Release source) {
		super(mode, context, items, true);
		sourceSelector = source;
	}

	@Override
	public final int getItemType(int position) {
		return 0;
	}

	@Override
	public final AlbumArtViewHolder createViewHolder(int mode, ListItem item, ViewGroup parent) {
		// Mode 2 selects the carousel layout, and every other mode falls back to the normal
		// layout.
		int layoutId = mode == 2 ? R.layout.holder_artselect_carousel : R.layout.holder_artselect_normal;
		return new AlbumArtViewHolder(ViewHelper.inflateLayout(parent, layoutId, false), item, sourceSelector);
	}
}
