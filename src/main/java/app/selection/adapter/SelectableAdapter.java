/*
 * Recycler adapter that flattens SearchDetails into rows. Each key in the sections' offsets map is
 * a section's own row, which holds an Integer, and the offsets after it, up to the next key, index
 * into that section's child list. getItemViewType derives a row kind from the section value,
 * onCreateViewHolder reduces the view type back to choose a holder class, and onBindViewHolder
 * finds the item with a floor lookup and binds it by holder type. In sectioned mode SectionHelper
 * adds extra rows that get ad holders, and counts, positions and change notifications are
 * translated between adapter positions and data offsets.
 */
package app.selection.adapter;

import album.SearchDetails;

import albumartist.AlbumArtistViewHolder;

import app.adapter.AlbumViewHolder;
import app.album2.FolderViewHolder;
import app.artistlist.ArtistViewHolder;
import app.files.LocalFile;
import app.folderbrowser.LocalFileViewHolder;
import app.gallery.AlbumArtViewHolder;
import app.gallery2.TrackViewHolder;
import app.genres.GenreViewHolder;
import app.grid2.NativeAdViewHolder;
import app.grid2.SectionedGridAdapter;
import app.grid2.SpanLayout;
import app.helpers.ViewHelper;
import app.info.view.GenericInfoItem;
import app.info.view.ListInfoItem;
import app.info.view.MixedInfoItem;
import app.info.view.TagInfoItem;
import app.media.Artist;
import app.media.Episode;
import app.media.Folder;
import app.media.FullTrack;
import app.media.Metadata;
import app.media.Playlist;
import app.media.Podcast;
import app.media.Release;
import app.media.Track2;
import app.player.MetadataLineViewHolder;
import app.player3.PlaylistController;
import app.playlistlist.PickerViewHolder;
import app.preferences.ViewModeTables;
import app.ui.base.RecyclerSelectableAdapter;
import app.ui.presenter.MetadataViewHolder;
import kotlin.Pair;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;
import prirelor.gmmp.R;

public final class SelectableAdapter extends RecyclerSelectableAdapter implements PlaylistController, SectionedGridAdapter {

    /**
     * Source of every row count and bound item; the field is final, so only its contents can
     * change.
     */
    public final SearchDetails sections;
    /**
     * Page mode, 1 from construction; onCreateViewHolder uses it in the view-type modulus.
     */
    public int mode;
    /**
     * True turns on sectioned mode, where SectionHelper adds rows and positions must be
     * translated; isSectioned reads it back.
     */
    public boolean selectionMode;
    public SpanLayout spanLayout;
    /**
     * Doubles as the view mode: it picks layouts through ViewModeTables, is part of the ad-row
     * view type and of the modulus, and setCurrent replaces it.
     */
    public int spanCount;
    /**
     * Held only for getItems and setItems; counting and binding here read sections instead.
     */
    public List<ListItem> items;

    public SelectableAdapter(Context context, SearchDetails sections, int spanCount, List<ListItem> items) {
        super(context, true);
        this.sections = sections;
        this.spanCount = spanCount;
        this.items = items;
        mode = 1;
    }

    @Override
    public boolean isSectioned() {
        return selectionMode;
    }

    @Override
    public void onProgress(int position) {
        if (!selectionMode) {
            super.onProgress(position);
            return;
        }

        // Toggles the data offset, not the adapter position, so the selection matches the offset
        // passed to bindChecked when the row is rebound; only the tapped row is refreshed.
        int offset = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
        if (selectedItems.contains(offset)) {
            selectedItems.remove(offset);
        } else {
            selectedItems.add(offset);
        }

        notifyItemRangeChanged(position, 1);
    }

    @Override
    public void onMoved(int from, int to) {
        if (!selectionMode) {
            notifyItemMoved(from, to);
            return;
        }

        // In flat mode positions need no translation; in sectioned mode the helper shifts both
        // ends first.
        from = SectionedGridAdapter.SectionHelper.getPositionOffset(this, from);
        to = SectionedGridAdapter.SectionHelper.getPositionOffset(this, to);
        notifyItemMoved(from, to);
    }

    @Override
    public int getSize() {
        return spanCount;
    }

    @Override
    public void setSectioned(boolean selectionMode) {
        // Only stores the flag; nothing is notified here, although getItemCount and all position
        // translation depend on it.
        this.selectionMode = selectionMode;
    }

    @Override
    public void setSpanLayout(SpanLayout spanLayout) {
        this.spanLayout = spanLayout;
    }

    @Override
    public void onInserted(int positionStart, int itemCount) {
        if (!selectionMode) {
            notifyItemRangeInserted(positionStart, itemCount);
            return;
        }

        int offset = SectionedGridAdapter.SectionHelper.getPositionOffset(this, positionStart);
        // The length is recomputed by the helper from the data range rather than passed through
        // unchanged.
        int count = SectionedGridAdapter.SectionHelper.getRangeSize(this, positionStart, itemCount);

        notifyItemRangeInserted(offset, count);
    }

    @Override
    public void setPage(int mode) {
        this.mode = mode;
    }


    @Override
    public int getColumnCount(int i) {
        throw null;
    }

    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public void onRemoved(int rangeStart, int rangeLength) {
        if (!selectionMode) {
            super.onRemoved(rangeStart, rangeLength);
            return;
        }

        int offset = SectionedGridAdapter.SectionHelper.getPositionOffset(this, rangeStart);
        int count = SectionedGridAdapter.SectionHelper.getRangeSize(this, rangeStart, rangeLength);

        super.onRemoved(offset, count);
    }

    @Override
    public SpanLayout getLayout() {
        return spanLayout;
    }

    @Override
    public int getItemCount() {
        SearchDetails sections = this.sections;

        // totalSize is the flat row count; sectioned mode asks the helper for a count that
        // includes its extra rows.
        int itemCount = sections.totalSize;
        if (!selectionMode)
            return itemCount;

        return SectionedGridAdapter.SectionHelper.getAdjustedPosition(this, itemCount);
    }

    @Override
    public long getItemId(int i) {
        // No stable ids, so the RecyclerView cannot match rows across changes by id.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        SearchDetails sections = this.sections;
        // Rows the helper marks as headers get a type outside the section range, which
        // onCreateViewHolder matches to build an ad holder; the match holds only while spanCount
        // is unchanged since the type was computed.
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position))
            return spanCount + 1_000_000;

        // first, resolve position to the section this item is assigned to
        int offset = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
        int sectionIdx;
        // A section's own row gets kind 0; a child row gets its section's Integer plus one, so a
        // child of the section holding 2 gets 3. With no entry, or a null value, at or below the
        // offset, the kind falls back to 1.
        if (sections.offsets.containsKey(offset)) {
            sectionIdx = 0;
        } else {
            Map.Entry<Integer, Pair<Integer, List<Object>>> entry2 = sections.offsets.floorEntry(offset);
            sectionIdx = (entry2 == null || entry2.getValue() == null)
                    ? 0
                    : (entry2.getValue().getFirst());
            sectionIdx += 1;
        }

        // The helper turns the kind into the final view type, which onCreateViewHolder reduces
        // with its modulus.
        return PlaylistController.PlaylistHelper.getGlobalIndex(this, sectionIdx);
    }

    @Override
    public void onChanged(int positionStart, int itemCount, Object payload) {
        if (!selectionMode) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
            return;
        }

        int offset = SectionedGridAdapter.SectionHelper.getPositionOffset(this, positionStart);
        int count = SectionedGridAdapter.SectionHelper.getRangeSize(this, positionStart, itemCount);

        notifyItemRangeChanged(offset, count, payload);
    }

    @Override
    public void setCurrent(int position) {
        // Replaces spanCount, so later layouts and view types use the new value.
        this.spanCount = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MetadataViewHolder metadataHolder = (MetadataViewHolder) holder;

        Context context = this.context;
        if (SectionedGridAdapter.SectionHelper.isHeader(this, position)) {
            // Header rows carry no data offset; ad holders load their ad here, and the method
            // returns before any selection state is bound.
            metadataHolder.selectedPosition = null;
            if (metadataHolder instanceof NativeAdViewHolder) {
                ((NativeAdViewHolder) metadataHolder).loadAd(context);
            }
            return;
        }

        SearchDetails sections = this.sections;
        int offset = SectionedGridAdapter.SectionHelper.getSectionIndex(this, position);
        Object item = null;
        // The offset must be at or above the smallest key, else floorEntry returns null and this
        // throws. Example: with keys 0 and 5, offset 8 finds entry 5, which does not match, so the
        // child at index 8 - 5 - 1 = 2 is bound, while offset 5 itself binds the section's
        // Integer.
        Map.Entry<Integer, Pair<Integer, List<Object>>> entry2 = sections.offsets.floorEntry(offset);
        Integer key2 = entry2.getKey();
        if (key2 != null && key2 == offset) {
            item = entry2.getValue().getFirst();
        } else {
            Integer key3 = entry2.getKey();
            item = entry2.getValue().getSecond().get(
                    offset - key3 - 1);
        }

        // Check state is applied by data offset before the content is bound.
        bindChecked(metadataHolder, offset);

        // Each holder casts the item to the type it shows, so an item whose type does not match
        // its holder throws ClassCastException.
        if (metadataHolder instanceof ArtistViewHolder) {
            ((ArtistViewHolder) metadataHolder).bind(context, (Episode)item);
        } else if (metadataHolder instanceof AlbumArtistViewHolder) {
            ((AlbumArtistViewHolder) metadataHolder).bind(context, (Podcast)item);
        } else if (metadataHolder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) metadataHolder).bind(context, (Release)item);
        } else if (metadataHolder instanceof AlbumArtViewHolder) {
            ((AlbumArtViewHolder) metadataHolder).bind(context, (FullTrack)item);
        } else if (metadataHolder instanceof FolderViewHolder) {
            FolderViewHolder domain = (FolderViewHolder)metadataHolder;
            Folder folder = (Folder) item;

            // These holders have no item bind method, so the text is cleared, the raw item stored
            // on the holder and a wrapped info item bound.
            domain.clearText();
            domain.composer = folder;
            domain.bindMetadata(new MixedInfoItem(folder));
        } else if (metadataHolder instanceof LocalFileViewHolder) {
            ((LocalFileViewHolder) metadataHolder).bindItem(context, (LocalFile)item);
        } else if (metadataHolder instanceof GenreViewHolder) {
            GenreViewHolder domain = ((GenreViewHolder) metadataHolder);
            Artist artist = (Artist)item;
            domain.clearText();
            domain.artist = artist;
            domain.bindMetadata(new ListInfoItem(artist));
        } else if (metadataHolder instanceof PickerViewHolder) {
            PickerViewHolder domain = (PickerViewHolder)metadataHolder;
            Playlist selectedItem = (Playlist)item;
            domain.clearText();
            domain.selectedItem = selectedItem;
            domain.bindMetadata(new GenericInfoItem(selectedItem, 1));
        } else if (metadataHolder instanceof TrackViewHolder) {
            ((TrackViewHolder) metadataHolder).bind(context, (Track2)item);
        } else if (metadataHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) metadataHolder).bindTitle((Integer)item, context);
        } else if (metadataHolder instanceof MetadataLineViewHolder) {
            MetadataLineViewHolder domain = (MetadataLineViewHolder)metadataHolder;
            Metadata metadata = (Metadata)item;
            domain.clearText();
            domain.metadata = metadata;
            domain.bindMetadata(new TagInfoItem(metadata, 1));
        }

        // Set last, so the holder reports the data offset it now shows.
        metadataHolder.selectedPosition = offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MetadataViewHolder viewHolder;

        int spanCount = this.spanCount;
        // Must equal the header type built in getItemViewType with the current spanCount.
        if (viewType == 1_000_000 + spanCount) {
            NativeAdViewHolder.NativeAdViewHolderFactory factory = NativeAdViewHolder.NativeAdViewHolderFactory;

            int totalSize = sections.totalSize;
            // The ad holder is given the flat total row count and is bound to its views at once.
            viewHolder = factory.create(spanCount, parent, totalSize);
            ((NativeAdViewHolder) viewHolder).bindViews(context);
        } else {
            int scrollMode = mode;
            int viewMode = spanCount;
            // The modulus must be nonzero, so mode and spanCount cannot both be 0. Example: mode 1
            // and spanCount 3 give 10300; view type 10304 reduces to 4 and selects case 3, an
            // album art holder.
            int normalizedViewType = viewType % (10000 * scrollMode + 100 * viewMode);
            ListItem item;
            switch (normalizedViewType - 1) {
                case 0:
                    ArtistViewHolder.Factory factory = ArtistViewHolder.Factory;

                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    viewHolder = factory.create(spanCount, item, parent);
                    break;
                case 1:
                    AlbumArtistViewHolder.ViewHolderFactory factory2 = AlbumArtistViewHolder.ViewHolderFactory;
                    viewHolder = factory2.create(spanCount, PlaylistController.PlaylistHelper.getItemAt(this, viewType), parent);
                    break;
                case 2:
                    AlbumViewHolder.Factory factory3 = AlbumViewHolder.Factory;
                    viewHolder = factory3.create(spanCount, PlaylistController.PlaylistHelper.getItemAt(this, viewType), parent);
                    break;
                case 3:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId4 = ViewModeTables.getSecondaryResId(spanCount);
                    viewHolder = new AlbumArtViewHolder(ViewHelper.inflateLayout(parent, resId4, false), item);
                    break;
                case 4:
                // Reduced values 5 and 9 share the track holder.
                case 8:
                    TrackViewHolder.Companion helper = TrackViewHolder.Companion;
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    viewHolder = helper.createViewHolder(spanCount, item, parent);
                    break;
                case 5:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId6 = ViewModeTables.getPrimaryResId(spanCount);
                    viewHolder = new GenreViewHolder(ViewHelper.inflateLayout(parent, resId6, false),
                            item, true);
                    break;
                case 6:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId7 = ViewModeTables.getPrimaryResId(spanCount);
                    viewHolder = new LocalFileViewHolder(ViewHelper.inflateLayout(parent, resId7, false),
                            item, true);
                    break;
                case 7:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId8 = ViewModeTables.getPrimaryResId(spanCount);
                    viewHolder = new PickerViewHolder(ViewHelper.inflateLayout(parent, resId8, false),
                            item);
                    break;
                case 9:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId10 = ViewModeTables.getPrimaryResId(spanCount);
                    viewHolder = new FolderViewHolder(ViewHelper.inflateLayout(parent, resId10, false),
                            item, true);
                    break;
                case 10:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    int resId11 = ViewModeTables.getPrimaryResId(spanCount);
                    viewHolder = new MetadataLineViewHolder(ViewHelper.inflateLayout(parent, resId11, false),
                            item, true);
                    break;
                // Reduced value 0, values above 11 and negative values fall here and get a header
                // holder with a fixed layout.
                default:
                    item = PlaylistController.PlaylistHelper.getItemAt(this, viewType);
                    viewHolder = new HeaderViewHolder(ViewHelper.inflateLayout(parent, R.layout.list_item_view_mode_14, false),
                            item, true);
                    break;
            }

            // Header holders get no click handling, but each holder built in this branch, headers
            // included, gets long-click handling.
            if (!(viewHolder instanceof HeaderViewHolder)) {
                bindClickObservers(viewHolder);
            }

            bindLongClickObservers(viewHolder);
        }

        return viewHolder;
    }

    /**
     * Every holder this adapter creates is a MetadataViewHolder, and each one's recycle runs when
     * its row is recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((MetadataViewHolder)holder).recycle();
    }

    @Override
    public int getPage() {
        return mode;
    }

    @Override
    public int getRowStart(int position) {
        SpanLayout layout = getLayout();
        // Requires setSpanLayout to have been called first; otherwise the layout is null and this
        // throws.
        return layout.getRowIndex(position);
    }
}
