package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import prirelor.gmmp.R;
import prirelor.gmmp.data.playlist.SmartPlaylist;
import prirelor.gmmp.theme.ViewInflater;

import java.util.ArrayList;

/**
 * Array adapter that lists smart playlists by name, with an overflow button per row.
 */
public class SmartPlaylistAdapter extends ArrayAdapter<SmartPlaylist> {

    private View.OnClickListener clickListener;

    public SmartPlaylistAdapter(Context context, ArrayList<SmartPlaylist> playlists, View.OnClickListener clickListener) {
        super(context, R.layout.listitem_library_simple, playlists);

        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartPlaylist playlist = getItem(position);
        SmartPlaylistAdapter$ViewHolder viewHolder;

        if (convertView == null) {
            // Rows are inflated from listitem_smart_playlist, not from the layout passed to super.
            convertView = ViewInflater.inflate(parent.getContext(), R.layout.listitem_smart_playlist, parent, false);
            viewHolder = new SmartPlaylistAdapter$ViewHolder(convertView, clickListener);
        } else {
            viewHolder = (SmartPlaylistAdapter$ViewHolder) convertView.getTag();
        }

        viewHolder.PlaylistName.setText(playlist.getName());
        // The click listener reads this position to find the playlist.
        viewHolder.OverflowButton.setTag(position);
        return convertView;
    }
}
