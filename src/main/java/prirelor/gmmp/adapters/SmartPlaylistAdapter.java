/*
 * Lists smart playlists by name, one row each, with an overflow button whose tag holds the row's
 * position so that one shared click listener can tell the rows apart. getView inflates a row only
 * when no recycled view is passed in. Otherwise it reuses the ViewHolder stored in the view's tag.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.data.playlist.SmartPlaylist;
import prirelor.gmmp.theme.ViewInflater;

import java.util.ArrayList;

public class SmartPlaylistAdapter extends ArrayAdapter<SmartPlaylist> {

    private View.OnClickListener clickListener;

    public SmartPlaylistAdapter(Context context, ArrayList<SmartPlaylist> playlists, View.OnClickListener clickListener) {
        super(context, R.layout.listitem_library_simple, playlists);

        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartPlaylist playlist = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ViewInflater.inflate(parent.getContext(), R.layout.listitem_smart_playlist, parent, false);
            viewHolder = new ViewHolder(convertView, clickListener);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name and tag are set on every bind, because a recycled view still holds the values
        // of the row it showed before.
        viewHolder.PlaylistName.setText(playlist.getName());
        viewHolder.OverflowButton.setTag(position);
        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.smart_playlist_name)
        TextView PlaylistName;
        @InjectView(R.id.listitem_overflow_button)
        ImageButton OverflowButton;

        /**
         * Binds the fields, stores the holder as the view's tag for getView to recover, and sends
         * overflow clicks to the listener.
         */
        public ViewHolder(View view, View.OnClickListener listener) {
            ButterKnife.inject(this, view);
            view.setTag(this);

            OverflowButton.setOnClickListener(listener);
        }
    }
}
