/*
 * Lists playlist files from a Cursor, one row per record showing its display name. Fast-scroll
 * sections can be delegated to an optional PlaylistSectionIndexer. newView inflates a row and
 * attaches a ViewHolder as its tag, and bindView then reads that holder and fills it from the
 * cursor's current row. swapCursor keeps the indexer on the same cursor as the adapter.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.indexer.PlaylistSectionIndexer;

public class PlaylistsAdapter extends CursorAdapter implements SectionIndexer {

    private PlaylistSectionIndexer sectionIndexer;
    private LayoutInflater inflater;
    /**
     * The column index is looked up once from the constructor's cursor, which must therefore be
     * non-null. Cursors swapped in later must hold the display-name column at the same index.
     */
    private int nameColumn;

    private View.OnClickListener clickListener;

    public PlaylistsAdapter(Context context, Cursor cursor, int flags, View.OnClickListener clickListener) {
        super(context, cursor, flags);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nameColumn = cursor.getColumnIndex("playlist_file_display_name");
        this.clickListener = clickListener;
    }

    /**
     * Optional: without an indexer, the SectionIndexer methods return no sections and position 0.
     */
    public void setSectionIndexer(PlaylistSectionIndexer indexer) {
        this.sectionIndexer = indexer;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.listitem_playlist_file, parent, false);
        // The holder is not kept here, because its constructor stores it as the view's tag for
        // bindView.
        new ViewHolder(view, clickListener);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The cursor position lets the shared overflow listener tell which playlist was clicked.
        holder.OverflowButton.setTag(cursor.getPosition());
        holder.NameText.setText(cursor.getString(nameColumn));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (sectionIndexer != null) {
            // Updated before the swap, so the indexer works on the same cursor the adapter is
            // switching to, including null.
            sectionIndexer.setCursor(newCursor);
        }

        return super.swapCursor(newCursor);
    }

    @Override
    public Object[] getSections() {
        if (sectionIndexer != null) {
            return sectionIndexer.getSections();
        }
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(sectionIndex);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        }
        return 0;
    }

    public static class ViewHolder {
        @InjectView(R.id.playlist_file_listitem_name)
        TextView NameText;
        @InjectView(R.id.listitem_overflow_button)
        ImageButton OverflowButton;

        public ViewHolder(View view, View.OnClickListener listener) {
            ButterKnife.inject(this, view);
            view.setTag(this);

            OverflowButton.setOnClickListener(listener);
        }
    }
}
